package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Sent when the browser's render view has been created.
 */
public class OnRenderViewCreatedMessage extends CommonMessage {

    /**
     * Only the uid is carried; the class declares no data fields.
     */
    public OnRenderViewCreatedMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "OnRenderViewCreatedMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

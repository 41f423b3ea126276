package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Sent when the browser's render view has been destroyed.
 */
public class OnRenderViewDestroyedMessage extends CommonMessage {

    /**
     * Only the uid is carried; the class declares no data fields.
     */
    public OnRenderViewDestroyedMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "OnRenderViewDestroyedMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

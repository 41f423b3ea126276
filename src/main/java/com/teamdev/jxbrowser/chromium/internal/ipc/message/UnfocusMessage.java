package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells the browser that its view lost the focus.
 */
public class UnfocusMessage extends CommonMessage {

    /**
     * Only the uid is carried; the class declares no data fields.
     */
    public UnfocusMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "UnfocusMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

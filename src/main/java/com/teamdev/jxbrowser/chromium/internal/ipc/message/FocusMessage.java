package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells the browser that its view gained the focus.
 */
public class FocusMessage extends CommonMessage {

    /**
     * Only the uid is carried; the class declares no data fields.
     */
    public FocusMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "FocusMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Sent when the page asks to close its window (window.close()).
 */
public class OnWindowCloseMessage extends CommonMessage {

    /**
     * Only the uid is carried; the class declares no data fields.
     */
    public OnWindowCloseMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "OnWindowCloseMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

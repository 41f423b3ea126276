package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * The GoForwardMessage is sent to navigate browser forward.
 */
public class GoForwardMessage extends CommonMessage {
    /**
     * Carries no data beyond the uid, so it extends CommonMessage rather than DataMessage.
     */
    public GoForwardMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "GoForwardMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

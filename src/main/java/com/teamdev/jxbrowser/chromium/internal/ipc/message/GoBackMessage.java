package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * The GoBackMessage is sent to navigate browser backward.
 */
public class GoBackMessage extends CommonMessage {
    /**
     * Carries no data beyond the uid, so it extends CommonMessage rather than DataMessage.
     */
    public GoBackMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "GoBackMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

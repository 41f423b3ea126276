/*
 * Carries one text message tagged with a uid. The uid-only constructor leaves it null, the
 * two-argument constructor sets it, and no setter changes it later.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Basic message sent from renderer when it's created.
 */
public class OnHelloMessage extends DataMessage {

    @MessageField
    private String message;

    public OnHelloMessage(int uid) {
        super(uid);
    }

    public OnHelloMessage(int uid, String message) {
        super(uid);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The message is wrapped in single quotes, so a missing one prints as 'null'.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OnHelloMessage{");
        sb.append("type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", message='").append(message).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

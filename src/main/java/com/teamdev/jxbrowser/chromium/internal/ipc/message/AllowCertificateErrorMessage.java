/*
 * Pairs a callback id with an allow-or-deny answer. Both are set by the three-argument constructor
 * and read back through getters.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is the notification from client that we have processed notification
 * about certificate error.
 */
public class AllowCertificateErrorMessage extends DataMessage {

    /**
     * The getter for this field is spelled getCallbackID.
     */
    @MessageField
    private int callbackId;

    /**
     * True allows the error and false does not. The uid-only constructor leaves it false.
     */
    @MessageField
    private boolean allow;

    public AllowCertificateErrorMessage(final int uid) {
        super(uid);
    }

    public AllowCertificateErrorMessage(final int uid, final int callbackId, final boolean allow) {
        super(uid);
        this.callbackId = callbackId;
        this.allow = allow;
    }

    public int getCallbackID() {
        return callbackId;
    }

    public boolean isAllow() {
        return allow;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AllowCertificateErrorMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", callbackId=").append(callbackId);
        sb.append(", allow=").append(allow);
        sb.append('}');
        return sb.toString();
    }
}

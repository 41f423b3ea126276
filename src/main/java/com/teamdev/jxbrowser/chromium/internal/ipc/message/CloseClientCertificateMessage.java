/*
 * Carries a client certificate dialog id and the index of the chosen certificate. The
 * three-argument constructor sets both.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is used to notify that client certificate has been selected.
 *
 */
public class CloseClientCertificateMessage extends DataMessage {

    @MessageField
    private int dialogId;

    /**
     * The index is stored as given with no range check, and it is 0 when only the uid is passed.
     */
    @MessageField
    private int certificateIndex;

    public CloseClientCertificateMessage(int uid) {
        super(uid);
    }

    public CloseClientCertificateMessage(final int uid, final int dialogId, final int certificateIndex) {
        super(uid);
        this.dialogId = dialogId;
        this.certificateIndex = certificateIndex;
    }

    /**
     * Spelled getDialogID, the same as the getters of the other dialog messages.
     */
    public int getDialogID() {
        return dialogId;
    }

    public int getCertificateIndex() {
        return certificateIndex;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CloseClientCertificateMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", dialogId=").append(dialogId);
        sb.append(", certificateIndex=").append(certificateIndex);
        sb.append('}');
        return sb.toString();
    }
}

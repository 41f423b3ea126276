/*
 * Carries a client certificate selection request for a dialog: a dialog id, a proxy flag, a
 * host-and-port string, and the authorities and certificates each packed into one string. The
 * constructor fixes the values and getters read them.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnSelectClientCertificateMessage extends DataMessage {

    @MessageField
    private int dialogId;
    @MessageField
    private boolean isProxy;
    /**
     * Host and port come as one string, unlike OnRunAuthDialogMessage, which keeps them apart.
     */
    @MessageField
    private String hostPort;
    @MessageField
    private String authorities;
    /**
     * One string holds all certificates; this class neither splits nor validates it.
     */
    @MessageField
    private String certificates;

    /**
     * Leaves dialogId 0, isProxy false and the strings null.
     */
    public OnSelectClientCertificateMessage(int uid) {
        super(uid);
    }

    public OnSelectClientCertificateMessage(int uid, int dialogId, boolean isProxy,
                                            String hostPort, String authorities,
                                            String certificates) {
        super(uid);
        this.dialogId = dialogId;
        this.isProxy = isProxy;
        this.hostPort = hostPort;
        this.authorities = authorities;
        this.certificates = certificates;
    }

    public int getDialogID() {
        return dialogId;
    }

    public boolean isProxy() {
        return isProxy;
    }

    public String getHostPort() {
        return hostPort;
    }

    public String getAuthorities() {
        return authorities;
    }

    public String getCertificates() {
        return certificates;
    }

    @Override
    public String toString() {
        return "OnSelectClientCertificateMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", dialogId=" + dialogId +
                ", isProxy=" + isProxy +
                ", hostPort='" + hostPort + '\'' +
                ", authorities='" + authorities + '\'' +
                ", certificates='" + certificates + '\'' +
                '}';
    }
}

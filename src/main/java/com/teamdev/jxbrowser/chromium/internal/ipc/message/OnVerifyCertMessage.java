/*
 * Certificate verification message. certData and hostName have getters but nothing here assigns
 * them, and the only constructor takes just uid. resultFlags and resultCode are the only fields
 * with setters, so the verification outcome is written into this same instance.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnVerifyCertMessage extends DataMessage {

    @MessageField
    private String certData;

    @MessageField
    private String hostName;

    @MessageField
    private int resultFlags;

    @MessageField
    private int resultCode;

    public OnVerifyCertMessage(int uid) {
        super(uid);
    }

    public String getCertData() {
        return certData;
    }

    public String getHostName() {
        return hostName;
    }

    public int getResultFlags() {
        return resultFlags;
    }

    /**
     * Overwrites any earlier value with no check on its range. toString shows the value last set,
     * or 0 if none was set.
     */
    public void setResultFlags(int resultFlags) {
        this.resultFlags = resultFlags;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        return "OnVerifyCertMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", certData=" + certData +
                ", hostName=" + hostName +
                ", resultFlags=" + resultFlags +
                ", resultCode=" + resultCode +
                '}';
    }

}

/*
 * Reports the end of a print job as an int request id and a success flag. Its fields, constructors
 * and output match OnPDFPrintingDoneMessage, apart from the class name in toString.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Message sent by the native side when printing is done.
 */
public class OnPrintingDoneMessage extends DataMessage {

    @MessageField
    private int requestId;
    @MessageField
    private boolean success;

    public OnPrintingDoneMessage(int uid) {
        super(uid);
    }

    public OnPrintingDoneMessage(int uid, int requestId, boolean success) {
        super(uid);
        this.requestId = requestId;
        this.success = success;
    }

    public int getRequestId() {
        return requestId;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Prints the inherited type and uid first, then requestId and success.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OnPrintingDoneMessage{");
        sb.append("type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", requestId=").append(requestId);
        sb.append(", success=").append(success);
        sb.append('}');
        return sb.toString();
    }

}

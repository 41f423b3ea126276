package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * The message is sent in case of the associated renderer process has
 * crashed, been killed, or has lost its connection with the browser
 * process.
 */
public class OnRenderViewGoneMessage extends DataMessage {

    /**
     * terminationStatus says how the renderer ended; errorCode holds the exit code of the process.
     */
    @MessageField
    private int terminationStatus;
    @MessageField
    private int errorCode;

    /**
     * Fields stay at their defaults until filled from the incoming data.
     */
    public OnRenderViewGoneMessage(int uid) {
        super(uid);
    }

    public OnRenderViewGoneMessage(int uid,
                                   int terminationStatus,
                                   int errorCode) {
        super(uid);
        this.terminationStatus = terminationStatus;
        this.errorCode = errorCode;
    }

    /**
     * @return - the termination status code.
     */
    public int getTerminationStatus() {
        return terminationStatus;
    }

    /**
     * @return - the exit code of the process.
     */
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OnRenderViewGoneMessage{");
        sb.append("terminationStatus=").append(terminationStatus);
        sb.append(", errorCode=").append(errorCode);
        sb.append('}');
        return sb.toString();
    }
}

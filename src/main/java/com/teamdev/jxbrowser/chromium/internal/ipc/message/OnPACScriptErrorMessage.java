/*
 * Reports an error in a PAC script as a browser context id, a line number and the error text. All
 * three are fixed at construction and read through getters.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is sent in case of an error in PAC script.
 */
public class OnPACScriptErrorMessage extends DataMessage {

    @MessageField
    private int browserContextId;
    @MessageField
    private int lineNumber;
    @MessageField
    private String errorText;

    public OnPACScriptErrorMessage(int uid) {
        super(uid);
    }

    public OnPACScriptErrorMessage(int uid,
                                   int browserContextId,
                                   int lineNumber,
                                   String errorText) {
        super(uid);
        this.browserContextId = browserContextId;
        this.lineNumber = lineNumber;
        this.errorText = errorText;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getErrorText() {
        return errorText;
    }

    /**
     * errorText is appended without quotes, so an empty text leaves nothing after "errorText=" and
     * a null prints as null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OnPACScriptErrorMessage{");
        sb.append("type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", browserContextId=").append(browserContextId);
        sb.append(", lineNumber=").append(lineNumber);
        sb.append(", errorText=").append(errorText);
        sb.append('}');
        return sb.toString();
    }
}

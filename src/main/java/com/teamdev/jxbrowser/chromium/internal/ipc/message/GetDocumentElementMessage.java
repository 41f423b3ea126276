/*
 * Pairs a long documentPtr with a String elementPtr under one uid, exposing both through getters
 * and printing both in toString. The uid-only constructor leaves documentPtr at 0 and elementPtr
 * null, so toString then shows elementPtr='null'.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetDocumentElementMessage extends DataMessage {

    @MessageField
    private long documentPtr;

    @MessageField
    private String elementPtr;

    public GetDocumentElementMessage(int uid) {
        super(uid);
    }

    public GetDocumentElementMessage(int uid, long documentPtr, String elementPtr) {
        super(uid);
        this.documentPtr = documentPtr;
        this.elementPtr = elementPtr;
    }

    public long getDocumentPtr() {
        return documentPtr;
    }

    public String getElementPtr() {
        return elementPtr;
    }

    @Override
    public String toString() {
        return "GetDocumentElementMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", documentPtr=" + documentPtr +
                ", elementPtr='" + elementPtr + '\'' +
                '}';
    }
}

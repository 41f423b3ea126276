/*
 * Carries a long frameId and a long documentPtr under one uid; both are set only by the
 * three-argument constructor and read through getters. With the uid-only constructor both stay 0,
 * which toString prints as frameId=0, documentPtr=0.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetDocumentMessage extends DataMessage {

    @MessageField
    private long frameId;

    @MessageField
    private long documentPtr;

    public GetDocumentMessage(int uid) {
        super(uid);
    }

    public GetDocumentMessage(int uid, long frameId, long documentPtr) {
        super(uid);
        this.frameId = frameId;
        this.documentPtr = documentPtr;
    }

    public long getFrameId() {
        return frameId;
    }

    public long getDocumentPtr() {
        return documentPtr;
    }

    @Override
    public String toString() {
        return "GetDocumentMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", frameId=" + frameId +
                ", documentPtr=" + documentPtr +
                '}';
    }
}

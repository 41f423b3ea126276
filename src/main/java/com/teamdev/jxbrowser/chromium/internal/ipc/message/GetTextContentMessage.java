/*
 * Holds a long nodePtr and a String textContent under one uid, set together by the three-argument
 * constructor and read by getters. The uid-only constructor leaves nodePtr 0 and textContent null,
 * and toString embeds the full text, so its output grows with the content's length.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetTextContentMessage extends DataMessage {

    @MessageField
    private long nodePtr;

    @MessageField
    private String textContent;

    public GetTextContentMessage(int uid) {
        super(uid);
    }

    public GetTextContentMessage(int uid, long nodePtr, String textContent) {
        super(uid);
        this.nodePtr = nodePtr;
        this.textContent = textContent;
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public String getTextContent() {
        return textContent;
    }

    @Override
    public String toString() {
        return "GetTextContentMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", nodePtr=" + nodePtr +
                ", textContent='" + textContent + '\'' +
                '}';
    }
}

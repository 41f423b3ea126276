/*
 * Carries a node pointer value and the text to place in that node, both as @MessageField values.
 * The uid-only constructor leaves the pointer 0 and the text null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class SetTextContentMessage extends DataMessage {
    @MessageField
    private long nodePtr;
    @MessageField
    private String textContent;

    public SetTextContentMessage(int uid) {
        super(uid);
    }

    public SetTextContentMessage(int uid, long nodePtr, String textContent) {
        super(uid);
        this.nodePtr = nodePtr;
        this.textContent = textContent;
    }

    public long getNodePtr() {
        return this.nodePtr;
    }

    public String getTextContent() {
        return this.textContent;
    }

    /**
     * Wraps textContent in single quotes, so leading or trailing spaces stay visible in the
     * output.
     */
    public String toString() {
        return "SetTextContentMessage{type=" + getType() + ", uid=" + getUID() + ", nodePtr=" + this.nodePtr + ", textContent='" + this.textContent + "'" + '}';
    }
}

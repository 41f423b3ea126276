/*
 * Carries a new node value and a node pointer value as @MessageField values. Unlike the other node
 * messages here, the constructor takes the value before the pointer.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class SetNodeValueMessage extends DataMessage {
    @MessageField
    private String nodeValue;
    @MessageField
    private long nodePtr;

    public SetNodeValueMessage(int uid) {
        super(uid);
    }

    /**
     * A null nodeValue is stored as is, and toString then prints it as null without quotes.
     */
    public SetNodeValueMessage(int uid, String nodeValue, long nodePtr) {
        super(uid);
        this.nodeValue = nodeValue;
        this.nodePtr = nodePtr;
    }

    public String getNodeValue() {
        return this.nodeValue;
    }

    public long getNodePtr() {
        return this.nodePtr;
    }

    public String toString() {
        return "SetNodeValueMessage{type=" + getType() + ", uid=" + getUID() + ", nodeValue=" + this.nodeValue + ", nodePtr=" + this.nodePtr + '}';
    }
}

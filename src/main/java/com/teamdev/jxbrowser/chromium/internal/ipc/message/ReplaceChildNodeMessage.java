/*
 * Carries three node pointer values and a boolean result as @MessageField values, which the
 * getters return unchanged and toString prints. The uid-only constructor leaves every pointer at 0
 * and result false, while the full constructor sets all four fields from its arguments.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class ReplaceChildNodeMessage extends DataMessage {
    @MessageField
    private long nodePtr;
    @MessageField
    private long childNodePtr;
    @MessageField
    private long refNodePtr;
    /**
     * Here result is only the value passed to the constructor; nothing in this class computes or
     * changes it.
     */
    @MessageField
    private boolean result;

    public ReplaceChildNodeMessage(int uid) {
        super(uid);
    }

    public ReplaceChildNodeMessage(int uid, long nodePtr, long childNodePtr, long refNodePtr, boolean result) {
        super(uid);
        this.nodePtr = nodePtr;
        this.childNodePtr = childNodePtr;
        this.refNodePtr = refNodePtr;
        this.result = result;
    }

    public long getNodePtr() {
        return this.nodePtr;
    }

    public long getChildNodePtr() {
        return this.childNodePtr;
    }

    public long getRefNodePtr() {
        return this.refNodePtr;
    }

    public boolean getResult() {
        return this.result;
    }

    /**
     * Prints type and uid from the superclass first, then each field in declaration order.
     */
    public String toString() {
        return "ReplaceChildNodeMessage{type=" + getType() + ", uid=" + getUID() + ", nodePtr=" + this.nodePtr + ", childNodePtr=" + this.childNodePtr + ", refNodePtr=" + this.refNodePtr + ", result=" + this.result + '}';
    }
}

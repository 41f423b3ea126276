/*
 * Carries a request to insert one DOM node under another, naming the parent, the child and a
 * reference node by long handle values, plus a boolean result slot. The uid-only constructor
 * leaves all three handles at 0 and result false. The full constructor stores all four values as
 * given, result included.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * The InsertChildNodeMessage is sent to insert child node to specific position in the DOM tree.
 */
public class InsertChildNodeMessage extends DataMessage {

    @MessageField
    private long nodePtr;
    @MessageField
    private long childNodePtr;
    @MessageField
    private long refNodePtr;
    @MessageField
    private boolean result;

    public InsertChildNodeMessage(int uid) {
        super(uid);
    }

    /**
     * The result is supplied by the caller here rather than computed, and getResult simply returns
     * it.
     */
    public InsertChildNodeMessage(int uid, long nodePtr, long childNodePtr,
                                  long refNodePtr, boolean result) {
        super(uid);
        this.nodePtr = nodePtr;
        this.childNodePtr = childNodePtr;
        this.refNodePtr = refNodePtr;
        this.result = result;
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public long getChildNodePtr() {
        return childNodePtr;
    }

    public long getRefNodePtr() {
        return refNodePtr;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "InsertChildNodeMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", nodePtr=" + nodePtr +
                ", childNodePtr=" + childNodePtr +
                ", refNodePtr=" + refNodePtr +
                ", result=" + result +
                '}';
    }
}

/*
 * Carries two nodes identified by long pointer values together with a boolean comparison outcome.
 * The three constructors build an empty message, one with both pointers, and one that also sets
 * the result.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class NodeEqualsMessage extends DataMessage {

    public NodeEqualsMessage(int uid) {
        super(uid);
    }

    /**
     * Leaves result at its default false, so getResult on this form looks the same as a comparison
     * that came out false.
     */
    public NodeEqualsMessage(int uid, long firstNodePtr, long secondNodePtr) {
        super(uid);
        this.firstNodePtr = firstNodePtr;
        this.secondNodePtr = secondNodePtr;
    }

    public NodeEqualsMessage(int uid, long firstNodePtr, long secondNodePtr, boolean result) {
        super(uid);
        this.firstNodePtr = firstNodePtr;
        this.secondNodePtr = secondNodePtr;
        this.result = result;
    }

    public long getFirstNodePtr() {
        return firstNodePtr;
    }

    public long getSecondNodePtr() {
        return secondNodePtr;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "NodeEqualsMessage{" +
                "type=" + getType() +
                ", uid = " + getUID() +
                ", firstNodePtr=" + firstNodePtr +
                ", secondNodePtr=" + secondNodePtr +
                ", result=" + result +
                '}';
    }

    @MessageField
    private long firstNodePtr;
    @MessageField
    private long secondNodePtr;
    @MessageField
    private boolean result;
}

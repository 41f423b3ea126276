/*
 * Carries one node pointer value as a @MessageField, which getNodePtr returns unchanged. The
 * uid-only constructor leaves it 0, and toString prints it as a plain number.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class SimulateClickMessage extends DataMessage {
    @MessageField
    private long nodePtr;

    public SimulateClickMessage(int uid) {
        super(uid);
    }

    public SimulateClickMessage(int uid, long nodePtr) {
        super(uid);
        this.nodePtr = nodePtr;
    }

    public long getNodePtr() {
        return this.nodePtr;
    }

    public String toString() {
        return "SimulateClickMessage{type=" + getType() + ", uid=" + getUID() + ", nodePtr=" + this.nodePtr + '}';
    }
}

/*
 * Carries a signed int offset for moving a browser through its history. The value, negative or
 * positive, is stored without a check, and the uid-only constructor leaves it at 0.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * GoToOffsetMessage gets sent to navigate browser by offset.
 */
public class GoToOffsetMessage extends DataMessage {

    @MessageField
    private int offset;

    public GoToOffsetMessage(int uid) {
        super(uid);
    }

    public GoToOffsetMessage(int uid, int offset) {
        super(uid);
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public String toString() {
        return "GoToOffsetMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", offset=" + offset +
                '}';
    }
}

/*
 * Carries a history index for moving a browser to one navigation entry. The uid-only constructor
 * leaves the index at 0, and the other constructor stores any int, negative or not, without a
 * check.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * GoToIndexMessage gets sent to navigate browser by index.
 */
public class GoToIndexMessage extends DataMessage {

    @MessageField
    private int index;

    public GoToIndexMessage(int uid) {
        super(uid);
    }

    public GoToIndexMessage(int uid, int index) {
        super(uid);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return "GoToIndexMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", index=" + index +
                '}';
    }
}

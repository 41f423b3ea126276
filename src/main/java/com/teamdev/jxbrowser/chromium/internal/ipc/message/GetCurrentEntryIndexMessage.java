/*
 * Holds one int, index, next to the uid handed to DataMessage, with a getter and a toString that
 * prints type, uid and index.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetCurrentEntryIndexMessage extends DataMessage {

    @MessageField
    private int index;

    /**
     * Leaves index at Java's default of 0, so getIndex returns 0 unless the two-argument
     * constructor is used.
     */
    public GetCurrentEntryIndexMessage(int uid) {
        super(uid);
    }

    public GetCurrentEntryIndexMessage(int uid, int index) {
        super(uid);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return "GetCurrentEntryIndex{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", index=" + index +
                '}';
    }
}

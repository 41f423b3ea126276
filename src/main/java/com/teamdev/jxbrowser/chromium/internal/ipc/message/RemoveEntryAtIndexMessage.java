/*
 * Removal request for an entry at an int index, with a success flag. The uid-only constructor
 * leaves the index at 0, a valid-looking position, and success at false.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class RemoveEntryAtIndexMessage extends DataMessage {

    @MessageField
    private int index;

    @MessageField
    private boolean success;

    public RemoveEntryAtIndexMessage(int uid) {
        super(uid);
    }

    public RemoveEntryAtIndexMessage(int uid, int index, boolean success) {
        super(uid);
        this.index = index;
        this.success = success;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "RemoveEntryAtIndexMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", index=" + index +
                ", success=" + success +
                '}';
    }
}

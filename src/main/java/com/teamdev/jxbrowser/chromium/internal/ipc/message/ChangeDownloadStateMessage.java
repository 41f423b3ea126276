/*
 * Carries two int fields, the item id and the state code, which DataMessage writes after the
 * header as 8 bytes of data.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Changes the state of the download with the given id: 0 pauses, 1 resumes and 2 cancels it.
 */
public class ChangeDownloadStateMessage extends DataMessage {

    @MessageField
    private int itemId;

    @MessageField
    private int state;

    /**
     * Leaves itemId and state at 0; deserialize fills them from a received buffer.
     */
    public ChangeDownloadStateMessage(int uid) {
        super(uid);
    }

    /**
     * Stores state as given, without checking that it is a known code.
     */
    public ChangeDownloadStateMessage(int uid, int itemId, int state) {
        super(uid);
        this.itemId = itemId;
        this.state = state;
    }

    public int getItemId() {
        return itemId;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "ChangeDownloadStateMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", itemId=" + itemId +
                ", state=" + state +
                '}';
    }
}

package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetEntryCountMessage extends DataMessage {

    @MessageField
    private int entryCount;

    /**
     * Leaves entryCount at 0 until the field is filled from the message data.
     */
    public GetEntryCountMessage(int type) {
        super(type);
    }

    public GetEntryCountMessage(int type, int entryCount) {
        super(type);
        this.entryCount = entryCount;
    }

    public int getEntryCount() {
        return entryCount;
    }

    @Override
    public String toString() {
        return "GetEntryCountMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", entryCount=" + entryCount +
                '}';
    }
}

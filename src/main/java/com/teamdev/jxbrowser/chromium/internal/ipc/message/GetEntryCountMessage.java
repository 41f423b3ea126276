/*
 * Holds one int, entryCount, under a uid; the uid-only constructor leaves it at 0, and the
 * two-argument one stores the given count unchecked, so negative values pass through.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetEntryCountMessage extends DataMessage {

    @MessageField
    private int entryCount;

    public GetEntryCountMessage(int uid) {
        super(uid);
    }

    public GetEntryCountMessage(int uid, int entryCount) {
        super(uid);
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

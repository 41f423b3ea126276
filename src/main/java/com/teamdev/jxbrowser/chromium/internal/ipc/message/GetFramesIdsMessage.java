/*
 * Holds a String ids and a long frameId under one uid. The two-argument constructor sets only
 * frameId and leaves ids null, while the three-argument one sets both; the getters return them
 * unchanged.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Represents a Message to sent frames identifiers.
 */
public class GetFramesIdsMessage extends DataMessage {

    @MessageField
    private String ids;

    @MessageField
    private long frameId;

    public GetFramesIdsMessage(int uid) {
        super(uid);
    }

    /**
     * ids stays null here, so getIds returns null and toString prints ids='null'.
     */
    public GetFramesIdsMessage(int uid, long frameId) {
        super(uid);
        this.frameId = frameId;
    }

    public GetFramesIdsMessage(int uid, String ids, long frameId) {
        super(uid);
        this.ids = ids;
        this.frameId = frameId;
    }

    public String getIds() {
        return ids;
    }

    public long getFrameId() {
        return frameId;
    }

    @Override
    public String toString() {
        return "GetFramesIdsMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", ids='" + ids + '\'' +
                ", frameId='" + frameId + '\'' +
                '}';
    }
}

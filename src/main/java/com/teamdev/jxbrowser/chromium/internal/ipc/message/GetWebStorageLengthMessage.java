/*
 * Carries a request for the number of entries in a frame's web storage, identified by frame id and
 * storage kind, with a length slot for the count.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import com.teamdev.jxbrowser.chromium.internal.WebStorageType;

/**
 * The GetWebStorageLengthMessage serves for getting web storage length.
 */
public class GetWebStorageLengthMessage extends DataMessage {

    @MessageField
    private long frameId;
    @MessageField
    private long type;
    @MessageField
    private long length;

    public GetWebStorageLengthMessage(int uid) {
        super(uid);
    }

    public GetWebStorageLengthMessage(int uid, long frameId, WebStorageType type) {
        super(uid);
        this.frameId = frameId;
        // LOCAL is sent as 0 and any other kind as 1. Length is not assigned here, so it starts at
        // 0.
        this.type = (type == WebStorageType.LOCAL) ? 0 : 1;
    }

    public long getFrameId() {
        return frameId;
    }

    public long getStorageType() {
        return type;
    }

    /**
     * Returns 0 until the field has been set some other way.
     */
    public long getLength() {
        return length;
    }

    @Override
    public String toString() {
        return "GetWebStorageLengthMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", frameId='" + frameId + '\'' +
                ", storageType='" + type + '\'' +
                ", length='" + length + '\'' +
                '}';
    }
}

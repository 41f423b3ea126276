/*
 * Names a frame and a kind of web storage and holds an error flag. The constructor encodes the
 * WebStorageType enum as a long code for the storage kind.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import com.teamdev.jxbrowser.chromium.internal.WebStorageType;

/**
 * This message is used to clear the web storage of the given frame.
 *
 */
public class ClearWebStorageMessage extends DataMessage {

    @MessageField
    private long frameId;

    /**
     * Stores 0 for LOCAL and 1 for every other WebStorageType, and getStorageType returns this raw
     * code, not the enum.
     */
    @MessageField
    private long type;

    @MessageField
    private boolean error;


    public ClearWebStorageMessage(final int uid) {
        super(uid);
    }

    public ClearWebStorageMessage(final int uid, final long frameId,
                                  final WebStorageType storageType) {
        super(uid);
        this.frameId = frameId;
        // Every value other than LOCAL becomes 1, and so does null, because null is not equal to
        // LOCAL.
        this.type = storageType == WebStorageType.LOCAL ? 0 : 1;
        // This starts false, and nothing in this class sets it to true.
        error = false;
    }

    public long getFrameId() {
        return frameId;
    }

    public long getStorageType() {
        return type;
    }

    public boolean isError() {
        return error;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ClearWebStorageMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", frameId='").append(frameId).append('\'');
        sb.append(", storageType='").append(type).append('\'');
        sb.append(", error='").append(error);
        sb.append('}');
        return sb.toString();
    }
}

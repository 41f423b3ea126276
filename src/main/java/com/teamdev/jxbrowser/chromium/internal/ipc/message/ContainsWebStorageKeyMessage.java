/*
 * Asks whether a frame's web storage holds a given key and carries the boolean answer. The
 * constructor encodes the storage kind as a long code and starts the answer at false.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import com.teamdev.jxbrowser.chromium.internal.WebStorageType;

/**
 * This message is used to check whether the web storage contains the given key.
 *
 */
public class ContainsWebStorageKeyMessage extends DataMessage {

    @MessageField
    private long frameId;

    /**
     * Uses the same encoding as the storage-clearing message, 0 for LOCAL and 1 for any other
     * value.
     */
    @MessageField
    private long type;

    @MessageField
    private String key;

    @MessageField
    private boolean contains;


    public ContainsWebStorageKeyMessage(final int uid) {
        super(uid);
    }

    public ContainsWebStorageKeyMessage(final int uid, final long frameId,
                                        final WebStorageType storageType, final String key) {
        super(uid);
        this.frameId = frameId;
        // A null storageType is not equal to LOCAL, so it is encoded as 1.
        this.type = storageType == WebStorageType.LOCAL ? 0 : 1;
        this.key = key;
        // Nothing in this class sets this to true, and contains() reports whatever the field
        // holds.
        this.contains = false;
    }

    public long getFrameId() {
        return frameId;
    }

    public long getStorageType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    /**
     * This does no lookup of its own and only returns the stored answer.
     */
    public boolean contains() {
        return contains;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ContainsWebStorageKeyMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", frameId='").append(frameId).append('\'');
        sb.append(", storageType='").append(type).append('\'');
        sb.append(", key='").append(key).append('\'');
        sb.append(", contains='").append(contains).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

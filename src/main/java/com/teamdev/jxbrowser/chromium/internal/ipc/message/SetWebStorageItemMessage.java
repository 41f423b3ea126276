/*
 * Carries a frame id, a storage kind, a key and value, and an error flag as @MessageField values.
 * The constructor turns the WebStorageType argument into a long code and sets error to false,
 * which is also the uid-only default. Getters return the stored values, with getStorageType
 * returning the code rather than the enum.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import com.teamdev.jxbrowser.chromium.internal.WebStorageType;

public class SetWebStorageItemMessage extends DataMessage {
    @MessageField
    private long frameId;
    /**
     * Holds the storage kind, not the message type, and is read through getStorageType.
     */
    @MessageField
    private long type;
    @MessageField
    private String key;
    @MessageField
    private String value;
    @MessageField
    private boolean error;

    public SetWebStorageItemMessage(int uid) {
        super(uid);
    }

    public SetWebStorageItemMessage(int uid, long frameId, WebStorageType storageType, String key, String value) {
        super(uid);
        this.frameId = frameId;
        // Maps LOCAL to 0 and any other value, including null, to 1; for example
        // WebStorageType.LOCAL gives 0L.
        this.type = storageType == WebStorageType.LOCAL ? 0L : 1L;
        this.key = key;
        this.value = value;
        this.error = false;
    }

    public long getFrameId() {
        return this.frameId;
    }

    public long getStorageType() {
        return this.type;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isError() {
        return this.error;
    }

    /**
     * storageType prints the numeric code held in the field, not the enum name.
     */
    public String toString() {
        return "SetWebStorageItemMessage{type=" + getType() + ", uid=" + getUID() + ", frameId='" + this.frameId + "'" + ", storageType='" + this.type + "'" + ", key='" + this.key + "'" + ", value='" + this.value + "'" + ", error='" + this.error + '}';
    }
}

/*
 * Request to remove one web storage item from a frame by key, with an error flag for the outcome.
 * The full constructor turns the WebStorageType enum into a numeric code and sets error to false
 * explicitly.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import com.teamdev.jxbrowser.chromium.internal.WebStorageType;

public class RemoveWebStorageItemMessage extends DataMessage {

    @MessageField
    private long frameId;

    @MessageField
    private long type;

    @MessageField
    private String key;

    @MessageField
    private boolean error;

    public RemoveWebStorageItemMessage(int uid) {
        super(uid);
    }

    public RemoveWebStorageItemMessage(int uid, long frameId, WebStorageType type, String key) {
        super(uid);
        this.frameId = frameId;
        // LOCAL maps to 0 and every other value maps to 1, including null, which is compared by
        // reference and so throws nothing.
        this.type = type == WebStorageType.LOCAL ? 0 : 1;
        this.key = key;
        this.error = false;
    }

    public long getFrameId() {
        return frameId;
    }

    /**
     * Reads the storage code from the field named type. The getType() used in toString is the
     * inherited message type, not this field.
     */
    public long getStorageType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public boolean isError() {
        return error;
    }

    @Override
    public String toString() {
        // Labels the field as storageType so it is not confused with the inherited message type
        // printed just before it.
        return "RemoveWebStorageItemMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", frameId='" + frameId + '\'' +
                ", storageType='" + type + '\'' +
                ", key='" + key + '\'' +
                ", error='" + error +
                '}';
    }

}

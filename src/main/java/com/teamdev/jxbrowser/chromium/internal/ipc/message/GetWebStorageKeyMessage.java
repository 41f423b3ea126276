/*
 * Carries a request to fetch the key stored at a given position in a frame's web storage. The
 * frame id, storage kind and index travel with it, while keyName and error begin as an empty
 * string and false.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import com.teamdev.jxbrowser.chromium.internal.WebStorageType;

/**
 * The GetWebStorageKeyMessage serves for getting web storage key by index.
 */
public class GetWebStorageKeyMessage extends DataMessage {

    @MessageField
    private long frameId;
    @MessageField
    private long type;
    @MessageField
    private long index;
    @MessageField
    private String keyName;
    @MessageField
    private boolean error;

    public GetWebStorageKeyMessage(int uid) {
        super(uid);
    }

    public GetWebStorageKeyMessage(int uid, long frameId, WebStorageType type, long index) {
        super(uid);
        this.frameId = frameId;
        // Uses the same encoding as the item request: WebStorageType.LOCAL maps to 0, and
        // everything else, null included, maps to 1.
        this.type = (type == WebStorageType.LOCAL) ? 0 : 1;
        // The index is stored without any check, so a negative or out-of-range value is passed on
        // as given.
        this.index = index;
        this.keyName = "";
        this.error = false;
    }

    public long getFrameId() {
        return frameId;
    }

    public long getStorageType() {
        return type;
    }

    public long getIndex() {
        return index;
    }

    public String getKeyName() {
        return keyName;
    }

    public boolean isError() {
        return error;
    }

    @Override
    public String toString() {
        return "GetWebStorageKeyMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", frameId='" + frameId + '\'' +
                ", storageType='" + type + '\'' +
                ", index='" + index + '\'' +
                ", keyName='" + keyName + '\'' +
                ", error='" + error + '\'' +
                '}';
    }
}

/*
 * Carries a request to read one value from a frame's web storage, identified by frame id, storage
 * kind and key. It also holds slots for the value and an error flag, which start as an empty
 * string and false.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import com.teamdev.jxbrowser.chromium.internal.WebStorageType;

/**
 * The GetWebStorageItemMessage serves for getting item value from web storage.
 */
public class GetWebStorageItemMessage extends DataMessage {

    @MessageField
    private long frameId;
    @MessageField
    private long type;
    @MessageField
    private String key;
    @MessageField
    private String value;
    @MessageField
    private boolean error;

    public GetWebStorageItemMessage(int uid) {
        super(uid);
    }

    public GetWebStorageItemMessage(int uid, long frameId, WebStorageType type, String key) {
        super(uid);
        this.frameId = frameId;
        // The storage kind is sent as a number: LOCAL becomes 0, and any other value, null
        // included, becomes 1.
        this.type = (type == WebStorageType.LOCAL) ? 0 : 1;
        this.key = key;
        // Starts value as an empty string rather than null, so getValue on a freshly built request
        // returns "".
        this.value = "";
        this.error = false;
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

    public String getValue() {
        return value;
    }

    public boolean isError() {
        return error;
    }

    @Override
    public String toString() {
        return "GetWebStorageItemMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", frameId='" + frameId + '\'' +
                ", storageType='" + type + '\'' +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", error='" + error + '}';
    }
}

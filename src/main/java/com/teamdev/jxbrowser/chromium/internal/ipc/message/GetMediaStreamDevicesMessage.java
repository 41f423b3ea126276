/*
 * Holds an int mediaType and a String devices under one uid. No constructor here takes devices:
 * the two-argument one sets only mediaType, so getDevices returns null on an instance built by
 * these constructors alone.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetMediaStreamDevicesMessage extends DataMessage {

    @MessageField
    private int mediaType;

    @MessageField
    private String devices;

    public GetMediaStreamDevicesMessage(int uid) {
        super(uid);
    }

    public GetMediaStreamDevicesMessage(int uid, int mediaType) {
        super(uid);
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getDevices() {
        return devices;
    }

    @Override
    public String toString() {
        return "GetMediaStreamDevicesMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", mediaType=" + mediaType +
                ", devices='" + devices + '\'' +
                '}';
    }
}

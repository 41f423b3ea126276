/*
 * Carries a zoom level as a double. The uid-only constructor leaves it at 0.0, and the
 * two-argument constructor stores the value as given, with no range check.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is sent to get zoom level value.
 */
public class GetZoomLevelMessage extends DataMessage {

    @MessageField
    private double zoomLevel;

    public GetZoomLevelMessage(int uid) {
        super(uid);
    }

    public GetZoomLevelMessage(int uid, double zoomLevel) {
        super(uid);
        this.zoomLevel = zoomLevel;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    @Override
    public String toString() {
        return "GetZoomLevelMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", zoomLevel=" + zoomLevel +
                '}';
    }
}

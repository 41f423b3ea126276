/*
 * Pairs a browser context id with a default zoom level, both as @MessageField values. The uid-only
 * constructor leaves the id 0 and the level 0.0.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class SetDefaultZoomLevelMessage extends DataMessage {
    @MessageField
    private int browserContextId;
    @MessageField
    private double zoomLevel;

    public SetDefaultZoomLevelMessage(int uid) {
        super(uid);
    }

    /**
     * No range check is made on zoomLevel, so negative or very large values are stored as given.
     */
    public SetDefaultZoomLevelMessage(int uid, int browserContextId, double zoomLevel) {
        super(uid);
        this.browserContextId = browserContextId;
        this.zoomLevel = zoomLevel;
    }

    public int getBrowserContextId() {
        return this.browserContextId;
    }

    public double getZoomLevel() {
        return this.zoomLevel;
    }

    public String toString() {
        return "SetDefaultZoomLevelMessage{type=" + getType() + ", uid=" + getUID() + ", browserContextId=" + this.browserContextId + ", zoomLevel=" + this.zoomLevel + '}';
    }
}

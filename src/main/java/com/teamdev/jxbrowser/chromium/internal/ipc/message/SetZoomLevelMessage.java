/*
 * Carries one zoom level as a double @MessageField, which getZoomLevel returns unchanged. The
 * uid-only constructor leaves it 0.0, and no range check is made on any value.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class SetZoomLevelMessage extends DataMessage {
    @MessageField
    private double zoomLevel;

    public SetZoomLevelMessage(int uid) {
        super(uid);
    }

    public SetZoomLevelMessage(int uid, double zoomLevel) {
        super(uid);
        this.zoomLevel = zoomLevel;
    }

    public double getZoomLevel() {
        return this.zoomLevel;
    }

    public String toString() {
        return "SetZoomLevelMessage{type=" + getType() + ", uid=" + getUID() + ", zoomLevel=" + this.zoomLevel + '}';
    }
}

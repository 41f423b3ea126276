package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Carries a zoom flag as a raw int code; this class gives the values no meaning.
 */
public class SetZoomMessage extends DataMessage {
    @MessageField
    private int zoomFlag;

    public SetZoomMessage(int type) {
        super(type);
    }

    public SetZoomMessage(int type, int zoomFlag) {
        super(type);
        this.zoomFlag = zoomFlag;
    }

    public int getZoomFlag() {
        return this.zoomFlag;
    }

    public String toString() {
        return "SetZoomMessage{type=" + getType() + ", uid=" + getUID() + ", zoomFlag=" + this.zoomFlag + '}';
    }
}

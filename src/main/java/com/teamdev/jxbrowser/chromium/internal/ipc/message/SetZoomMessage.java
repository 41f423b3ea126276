/*
 * Carries one integer zoom flag as a @MessageField. The value is stored and returned unchanged,
 * and the uid-only constructor leaves it 0.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class SetZoomMessage extends DataMessage {
    @MessageField
    private int zoomFlag;

    public SetZoomMessage(int uid) {
        super(uid);
    }

    public SetZoomMessage(int uid, int zoomFlag) {
        super(uid);
        this.zoomFlag = zoomFlag;
    }

    public int getZoomFlag() {
        return this.zoomFlag;
    }

    public String toString() {
        return "SetZoomMessage{type=" + getType() + ", uid=" + getUID() + ", zoomFlag=" + this.zoomFlag + '}';
    }
}

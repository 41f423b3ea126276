/*
 * Carries a native window handle, held as a long, for a frame attach; the value is stored once at
 * construction and read back unchanged, and the uid-only constructor leaves it 0.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class FrameAttachMessage extends DataMessage {

    @MessageField
    private long windowHandle;

    public FrameAttachMessage(int uid) {
        super(uid);
    }

    public FrameAttachMessage(int uid, long windowHandle) {
        super(uid);
        this.windowHandle = windowHandle;
    }

    public long getWindowHandle() {
        return windowHandle;
    }

    @Override
    public String toString() {
        return "FrameAttachMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", windowHandle=" + windowHandle +
                '}';
    }
}

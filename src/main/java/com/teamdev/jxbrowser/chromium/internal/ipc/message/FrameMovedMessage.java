/*
 * Carries four ints after the header: the frame's position on the screen and its size.
 * HeavyWeightWidget sends it together with FrameSetBoundsMessage, which holds the window-relative
 * position instead.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells the native browser frame its new location on the screen and its size.
 */
public class FrameMovedMessage extends DataMessage {

    @MessageField
    private int x;
    @MessageField
    private int y;
    @MessageField
    private int width;
    @MessageField
    private int height;

    /**
     * This is the empty form that MessageFactory creates; all four values read 0 until the data is
     * read in.
     */
    public FrameMovedMessage(int uid) {
        super(uid);
    }

    public FrameMovedMessage(int uid, int x, int y, int width, int height) {
        super(uid);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "FrameMovedMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}

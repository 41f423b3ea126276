/*
 * Holds the frame's position inside its parent window plus its size. HeavyWeightWidget fills x and
 * y from scene coordinates and flips y on macOS.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Sets the bounds of the native browser frame inside its parent window.
 */
public class FrameSetBoundsMessage extends DataMessage {

    @MessageField
    private int x;
    @MessageField
    private int y;
    @MessageField
    private int width;
    @MessageField
    private int height;

    /**
     * This is the empty form that MessageFactory creates; the fields stay 0 until deserialization
     * fills them.
     */
    public FrameSetBoundsMessage(int uid) {
        super(uid);
    }

    public FrameSetBoundsMessage(int uid, int x, int y, int width, int height) {
        super(uid);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "FrameSetBoundsMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}

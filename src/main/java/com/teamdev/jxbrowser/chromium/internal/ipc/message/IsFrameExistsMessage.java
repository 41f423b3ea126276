/*
 * Pairs a frame id with a boolean saying whether a frame with that id exists. The uid-only
 * constructor leaves the id at 0 and the answer false. The full constructor stores both exactly as
 * given, so the answer travels with the id it belongs to.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * The IsFrameExistsMessage is sent to check if there is a frame corresponding to a frame id.
 */
public class IsFrameExistsMessage extends DataMessage {

    @MessageField
    private long frameId;
    @MessageField
    private boolean result;

    public IsFrameExistsMessage(int uid) {
        super(uid);
    }

    public IsFrameExistsMessage(int uid, long frameId, boolean result) {
        super(uid);
        this.frameId = frameId;
        this.result = result;
    }

    public long getFrameId() {
        return frameId;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "IsFrameExistsMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", frameId=" + frameId +
                ", result=" + result +
                '}';
    }
}

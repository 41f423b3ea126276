/*
 * Print message naming the target frame by a long frameId. The id is 0 after the uid-only
 * constructor, and nothing here checks it.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class PrintMessage extends DataMessage {

    @MessageField
    private long frameId;

    public PrintMessage(int uid) {
        super(uid);
    }

    public PrintMessage(int uid, long frameId) {
        super(uid);
        this.frameId = frameId;
    }

    public long getFrameId() {
        return frameId;
    }

    @Override
    public String toString() {
        return "PrintMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", frameId=" + frameId +
                '}';
    }
}

/*
 * Carries a single focus flag for a frame, fixed at construction and read through isFocus. The
 * uid-only constructor leaves it false.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class FrameFocusMessage extends DataMessage {

    @MessageField
    private boolean focus;

    public FrameFocusMessage(int uid) {
        super(uid);
    }

    public FrameFocusMessage(int uid, boolean focus) {
        super(uid);
        this.focus = focus;
    }

    public boolean isFocus() {
        return focus;
    }

    @Override
    public String toString() {
        return "FrameFocusMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", focus=" + focus +
                '}';
    }
}

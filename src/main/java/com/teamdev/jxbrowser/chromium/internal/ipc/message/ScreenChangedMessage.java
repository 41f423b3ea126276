/*
 * Carries one screen id as a @MessageField, and the uid-only constructor leaves it 0. There is no
 * getter, so within this class the id is visible only through toString.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class ScreenChangedMessage extends DataMessage {
    @MessageField
    private long screenId;

    public ScreenChangedMessage(int uid) {
        super(uid);
    }

    public ScreenChangedMessage(int uid, long screenId) {
        super(uid);
        this.screenId = screenId;
    }

    public String toString() {
        return "ScreenChangedMessage{type=" + getType() + ", uid=" + getUID() + ", screenId=" + this.screenId + '}';
    }
}

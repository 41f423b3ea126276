package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Turns drag and drop on or off; the uid-only constructor leaves it false.
 */
public class SetDragDropEnabledMessage extends DataMessage {
    @MessageField
    private boolean enabled;

    public SetDragDropEnabledMessage(int uid) {
        super(uid);
    }

    public SetDragDropEnabledMessage(int uid, boolean enabled) {
        super(uid);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String toString() {
        return "SetDragDropEnabledMessage{type=" + getType() + ", uid=" + getUID() + ", enabled='" + this.enabled + "'" + '}';
    }
}

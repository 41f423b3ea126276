package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Turns drag and drop on or off; the type-only constructor leaves it false.
 */
public class SetDragDropEnabledMessage extends DataMessage {
    @MessageField
    private boolean enabled;

    public SetDragDropEnabledMessage(int type) {
        super(type);
    }

    public SetDragDropEnabledMessage(int type, boolean enabled) {
        super(type);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String toString() {
        return "SetDragDropEnabledMessage{type=" + getType() + ", uid=" + getUID() + ", enabled='" + this.enabled + "'" + '}';
    }
}

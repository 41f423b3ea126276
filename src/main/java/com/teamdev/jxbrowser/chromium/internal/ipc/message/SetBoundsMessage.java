/*
 * Carries one java.awt.Rectangle as a @MessageField. The constructor and getter pass the same
 * reference through, so later changes to that rectangle change what this message holds. The
 * uid-only constructor leaves it null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.awt.Rectangle;

public class SetBoundsMessage extends DataMessage {
    @MessageField
    private Rectangle bounds;

    public SetBoundsMessage(int uid) {
        super(uid);
    }

    public SetBoundsMessage(int uid, Rectangle bounds) {
        super(uid);
        this.bounds = bounds;
    }

    public Rectangle getBounds() {
        return this.bounds;
    }

    public String toString() {
        return "SetBoundsMessage{type=" + getType() + ", uid=" + getUID() + ", bounds=" + this.bounds + '}';
    }
}

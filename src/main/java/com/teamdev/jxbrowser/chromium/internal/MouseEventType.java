/*
 * Mouse event kinds, each tied to a fixed int code that from(int) maps back to a constant.
 */
package com.teamdev.jxbrowser.chromium.internal;

/**
 * Represents mouse event types.
 */
public enum MouseEventType {
    PRESS (0),
    RELEASE (1),
    MOVE (2),
    ENTER (3),
    EXIT (4),
    CONTEXT_MENU (5),
    WHEEL (6);

    private MouseEventType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Searches values() in order; an unknown code returns null instead of throwing.
     */
    public static MouseEventType from(int value) {
        for (MouseEventType type : MouseEventType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    private final int value;
}

/*
 * Mouse buttons paired with integer codes: 0 none, 1 primary, 2 middle, 3 secondary.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

public enum MouseButtonType {
    PRIMARY(1),
    MIDDLE(2),
    SECONDARY(3),
    NOBUTTON(0);

    private final int value;

    MouseButtonType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}

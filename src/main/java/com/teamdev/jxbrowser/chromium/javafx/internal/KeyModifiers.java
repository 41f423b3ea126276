package com.teamdev.jxbrowser.chromium.javafx.internal;

/**
 * This is the enumeration that contains modifier key and mouse button bit masks.
 * The mask can be got by getValue().
 *
 * @see MouseEventType
 * @see KeyEventType
 * @see FXUtil#getNativeEventType(javafx.scene.input.KeyEvent)
 * @see FXUtil#getNativeModifiers(javafx.scene.input.MouseEvent)
 */
public enum KeyModifiers {
    /**
     * Shift key is pressed.
     */
    SHIFT_DOWN_MASK(64),
    /**
     * Ctrl key is pressed.
     */
    CTRL_DOWN_MASK(128),
    /**
     * Meta key is pressed.
     */
    META_DOWN_MASK(256),
    /**
     * ALT key is pressed.
     */
    ALT_DOWN_MASK(512),
    /**
     * ALT GRAPH key is pressed.
     */
    ALT_GRAPH_DOWN_MASK(8192),
    /**
     * Left mouse button is pressed.
     */
    LEFT_BUTTON_MASK(1024),
    /**
     * Middle mouse button is pressed.
     */
    MIDDLE_BUTTON_MASK(2048),
    /**
     * Right mouse button is pressed.
     */
    RIGHT_BUTTON_MASK(4096);

    /**
     * The bit mask for this modifier, the value of the matching AWT extended modifier mask.
     */
    private final int value;

    KeyModifiers(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}

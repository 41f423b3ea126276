package com.teamdev.jxbrowser.chromium.javafx.internal;

import java.awt.event.InputEvent;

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
    SHIFT_DOWN_MASK(InputEvent.SHIFT_DOWN_MASK),
    /**
     * Ctrl key is pressed.
     */
    CTRL_DOWN_MASK(InputEvent.CTRL_DOWN_MASK),
    /**
     * Meta key is pressed.
     */
    META_DOWN_MASK(InputEvent.META_DOWN_MASK),
    /**
     * ALT key is pressed.
     */
    ALT_DOWN_MASK(InputEvent.ALT_DOWN_MASK),
    /**
     * ALT GRAPH key is pressed.
     */
    ALT_GRAPH_DOWN_MASK(InputEvent.ALT_GRAPH_DOWN_MASK),
    /**
     * Left mouse button is pressed.
     */
    LEFT_BUTTON_MASK(InputEvent.BUTTON1_DOWN_MASK),
    /**
     * Middle mouse button is pressed.
     */
    MIDDLE_BUTTON_MASK(InputEvent.BUTTON2_DOWN_MASK),
    /**
     * Right mouse button is pressed.
     */
    RIGHT_BUTTON_MASK(InputEvent.BUTTON3_DOWN_MASK);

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

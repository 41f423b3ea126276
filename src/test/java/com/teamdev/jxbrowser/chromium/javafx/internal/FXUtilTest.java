/*
 * Unit tests for the JavaFX-to-native conversions in `FXUtil`, `MouseButtonType` and
 * `NativeKeyCodes`. Two helpers build synthetic mouse and key events. Each test passes them
 * through a converter and checks the result against AWT constants or Windows key codes. They pin
 * down the numbers the JavaFX view puts into IPC messages, so changing a mapping breaks these
 * checks first.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;

import javafx.event.EventType;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;

/**
 * The JavaFX view sends its input in the values the Swing view sends (AWT event ids, AWT extended
 * modifier masks, AWT button numbers, Windows key codes).
 */
class FXUtilTest {

    /**
     * Builds a mouse event at local (5, 6) and screen (105, 106) with a click count of 1. The
     * three booleans after `shift` are the primary, middle and secondary "button down" flags,
     * which are independent of `button`. Control, alt and meta are left off.
     */
    private static MouseEvent mouse(EventType<MouseEvent> type, MouseButton button, boolean shift,
                                    boolean primary, boolean middle, boolean secondary) {
        return new MouseEvent(type, 5, 6, 105, 106, button, 1, shift, false, false, false,
                primary, middle, secondary, false, false, false, null);
    }

    /**
     * Builds a key event with empty character and text. Only shift and control can be set; alt and
     * meta stay off.
     */
    private static KeyEvent key(EventType<KeyEvent> type, KeyCode code, boolean shift, boolean control) {
        return new KeyEvent(type, "", "", code, shift, control, false, false);
    }

    @Test
    void eventTypesAreTheAwtEventIds() {
        assertEquals(java.awt.event.MouseEvent.MOUSE_PRESSED,
                FXUtil.getNativeEventType(mouse(MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, false, true, false, false)));
        assertEquals(java.awt.event.MouseEvent.MOUSE_DRAGGED,
                FXUtil.getNativeEventType(mouse(MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, false, true, false, false)));
        // A JavaFX event type with no AWT counterpart, such as `DRAG_DETECTED`, is expected to map
        // to 0 rather than throw.
        assertEquals(0, FXUtil.getNativeEventType(mouse(MouseEvent.DRAG_DETECTED, MouseButton.PRIMARY, false, true, false, false)));

        assertEquals(java.awt.event.KeyEvent.KEY_PRESSED, FXUtil.getNativeEventType(key(KeyEvent.KEY_PRESSED, KeyCode.A, false, false)));
        // A typed event carries `KeyCode.UNDEFINED`, as JavaFX delivers it, and must still map to
        // `KEY_TYPED`.
        assertEquals(java.awt.event.KeyEvent.KEY_TYPED, FXUtil.getNativeEventType(key(KeyEvent.KEY_TYPED, KeyCode.UNDEFINED, false, false)));
        // The reverse direction: an AWT event id maps back to the JavaFX event type.
        assertEquals(KeyEvent.KEY_RELEASED, FXUtil.getJavaEventType(java.awt.event.KeyEvent.KEY_RELEASED));
    }

    @Test
    void keyModifiersAreTheAwtMasks() {
        // Both flags set must combine into one OR of the two AWT extended masks. With none set the
        // result is exactly 0, with no stray bits.
        assertEquals(InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK,
                FXUtil.getModifiers(key(KeyEvent.KEY_PRESSED, KeyCode.A, true, true)));
        assertEquals(0, FXUtil.getModifiers(key(KeyEvent.KEY_PRESSED, KeyCode.A, false, false)));

        // native bits: shift 1, control 2, alt 4, meta 8
        FXModifiers modifiers = FXUtil.getJavaModifiers(1 | 8);
        // 1 | 8 = 9 sets only the shift and meta bits, so the other two flags must read false.
        assertTrue(modifiers.isShiftDown());
        assertTrue(modifiers.isMetaDown());
        assertFalse(modifiers.isControlDown());
        assertFalse(modifiers.isAltDown());
    }

    @Test
    void eachMouseButtonHasItsOwnMask() {
        // The mask comes from the button-down flags plus the modifier keys: the primary flag with
        // shift gives `BUTTON1_DOWN_MASK | SHIFT_DOWN_MASK`.
        assertEquals(InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK,
                FXUtil.getNativeModifiers(mouse(MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, true, true, false, false)));
        // The middle and secondary flags must map to separate masks, `BUTTON2` and `BUTTON3`
        // respectively, not to the same bit.
        assertEquals(InputEvent.BUTTON2_DOWN_MASK,
                FXUtil.getNativeModifiers(mouse(MouseEvent.MOUSE_DRAGGED, MouseButton.MIDDLE, false, false, true, false)));
        assertEquals(InputEvent.BUTTON3_DOWN_MASK,
                FXUtil.getNativeModifiers(mouse(MouseEvent.MOUSE_DRAGGED, MouseButton.SECONDARY, false, false, false, true)));
    }

    @Test
    void buttonsAreTheAwtButtonNumbers() {
        // The enum values equal the AWT button numbers, so they can be sent as they are where the
        // Swing view sends `MouseEvent.getButton()`.
        assertEquals(java.awt.event.MouseEvent.BUTTON1, MouseButtonType.PRIMARY.getValue());
        assertEquals(java.awt.event.MouseEvent.BUTTON2, MouseButtonType.MIDDLE.getValue());
        assertEquals(java.awt.event.MouseEvent.BUTTON3, MouseButtonType.SECONDARY.getValue());
        assertEquals(java.awt.event.MouseEvent.NOBUTTON, MouseButtonType.NOBUTTON.getValue());
    }

    @Test
    void keyCodesAreWindowsKeyCodes() {
        NativeKeyCodes keyCodes = new NativeKeyCodes();
        // Letters and digits use their ASCII codes (`A` is 0x41, `7` is 0x37). Keys such as Enter,
        // Delete, Comma and F13 need an explicit table entry.
        assertEquals(0x41, keyCodes.toNativeKeyCode(KeyCode.A));
        assertEquals(0x0D, keyCodes.toNativeKeyCode(KeyCode.ENTER));
        assertEquals(0x2E, keyCodes.toNativeKeyCode(KeyCode.DELETE));
        assertEquals(0xBC, keyCodes.toNativeKeyCode(KeyCode.COMMA));
        assertEquals(0x7C, keyCodes.toNativeKeyCode(KeyCode.F13));
        assertEquals(KeyCode.ENTER, keyCodes.toJavaKeyCode(0x0D));
        assertEquals(KeyCode.DIGIT7, keyCodes.toJavaKeyCode(0x37));
        // A native code with no table entry maps to `UNDEFINED` instead of null or an exception.
        assertEquals(KeyCode.UNDEFINED, keyCodes.toJavaKeyCode(0xFF));
    }
}

package com.teamdev.jxbrowser.chromium.javafx.internal;

import java.awt.event.KeyEvent;

import javafx.scene.input.KeyCode;

/**
 * Converts between JavaFX key codes and the native (Windows virtual-key) codes. A JavaFX key code
 * carries the value of the matching AWT key code, so the Swing table does the work.
 */
public class NativeKeyCodes {
    private final com.teamdev.jxbrowser.chromium.swing.internal.NativeKeyCodes keyCodes =
            new com.teamdev.jxbrowser.chromium.swing.internal.NativeKeyCodes();

    public int toNativeKeyCode(KeyCode keyCode) {
        // Always the standard location, so both Windows keys give the left key's native code.
        return keyCodes.toNativeKeyCode(keyCode.getCode(), KeyEvent.KEY_LOCATION_STANDARD);
    }

    /**
     * Returns UNDEFINED for a native code with no JavaFX key.
     */
    public KeyCode toJavaKeyCode(int nativeKeyCode) {
        int code = keyCodes.toJavaKeyCode(nativeKeyCode);
        // Scans all KeyCode values on each call, and the first one with the code wins.
        for (KeyCode keyCode : KeyCode.values()) {
            if (keyCode.getCode() == code) {
                return keyCode;
            }
        }
        return KeyCode.UNDEFINED;
    }
}

/*
 * Maps the three key event kinds to AWT KeyEvent id constants, which FXUtil reports as native
 * event type values.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import java.awt.event.KeyEvent;

public enum KeyEventType {
    KEY_PRESSED(KeyEvent.KEY_PRESSED),
    KEY_RELEASED(KeyEvent.KEY_RELEASED),
    KEY_TYPED(KeyEvent.KEY_TYPED);

    private final int value;

    KeyEventType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}

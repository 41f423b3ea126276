package com.teamdev.jxbrowser.chromium.internal;

/**
 * Represents a type of key event needed for key event filters.
 */
public enum KeyEventType {
    /**
     * Filter that matches any event.
     */
    ANY,

    /**
     * Filter that matches key press event.
     */
    KEY_PRESSED,

    /**
     * Filter that matches key release event.
     */
    KEY_RELEASED,

    /**
     * Filter that matches typed event (have no virtual key code).
     */
    KEY_TYPED
}

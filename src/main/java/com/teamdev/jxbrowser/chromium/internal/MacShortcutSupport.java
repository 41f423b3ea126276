package com.teamdev.jxbrowser.chromium.internal;

/**
 * Runs the editor command bound to a key press on macOS.
 */
public interface MacShortcutSupport<T> {
    /**
     * T is the toolkit's key event type, so one interface serves each UI toolkit.
     */
    void handleKeyPress(T keyEvent);
}

package com.teamdev.jxbrowser.chromium;

/**
 * Receives a value, e.g. a reply message to send or the browser to act on.
 */
public interface Callback<T> {
    /**
     * Returns nothing, so any result goes back only through side effects.
     */
    void invoke(T value);
}

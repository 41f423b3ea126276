package com.teamdev.jxbrowser.chromium;

/**
 * Handler of low-level input events that may consume an event before it is sent to the browser.
 */
public interface InputEventsHandler<T> {
    /**
     * Returns {@code true} when the event is consumed and must not be sent to the browser.
     */
    boolean handle(T event);
}

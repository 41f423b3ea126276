package com.teamdev.jxbrowser.chromium.events;

/**
 * Is called once an asynchronous operation is done, e.g. the cache is cleared.
 */
public interface Callback {
    /**
     * Takes no arguments and returns nothing, so completion is the only signal it gives.
     */
    void invoke();
}

package com.teamdev.jxbrowser.chromium.events;

import java.util.EventListener;

/**
 * Hears when an object of type T is disposed.
 */
public interface DisposeListener<T> extends EventListener {
    /**
     * The event's getSource returns the disposed object, typed as T.
     */
    void onDisposed(DisposeEvent<T> event);
}

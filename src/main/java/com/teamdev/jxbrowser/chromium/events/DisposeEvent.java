package com.teamdev.jxbrowser.chromium.events;

import java.util.EventObject;

/**
 * Tells that an object, e.g. a browser or a JavaScript context, has been disposed.
 */
public final class DisposeEvent<T> extends EventObject {

    public DisposeEvent(T source) {
        super(source);
    }

    /**
     * The constructor accepts only a T, so this cast holds for events built through it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T getSource() {
        return (T) super.getSource();
    }
}

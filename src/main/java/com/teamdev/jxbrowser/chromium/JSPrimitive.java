package com.teamdev.jxbrowser.chromium;

/**
 * Holds its value locally with no context or remote handle; T is the Java type of that value.
 */
public abstract class JSPrimitive<T> extends JSValue {

    /**
     * @return The value of this {@link JSPrimitive}.
     */
    public abstract T getValue();
}

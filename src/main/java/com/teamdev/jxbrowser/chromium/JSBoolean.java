/*
 * Wraps a primitive JavaScript boolean, overriding the boolean members of JSValue so isBoolean
 * reports true and getBooleanValue and getValue return the stored value instead of throwing.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * Represents a JavaScript boolean value.
 */
public class JSBoolean extends JSPrimitive<Boolean> {

    private final boolean value;

    JSBoolean(boolean value) {
        this.value = value;
    }

    @Override
    public boolean isBoolean() {
        return true;
    }

    @Override
    public boolean getBooleanValue() {
        return value;
    }

    @Override
    public JSBoolean asBoolean() {
        return this;
    }

    @Override
    public Boolean getValue() {
        return value;
    }
}

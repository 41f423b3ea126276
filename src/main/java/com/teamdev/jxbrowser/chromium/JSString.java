/*
 * Immutable holder of a primitive script string; getStringValue and getValue return the same
 * stored reference.
 */
package com.teamdev.jxbrowser.chromium;

public class JSString extends JSPrimitive<String> {

    private final String value;

    JSString(String value) {
        this.value = value;
    }

    @Override
    public String getStringValue() {
        return getValue();
    }

    @Override
    public boolean isString() {
        return true;
    }

    @Override
    public JSString asString() {
        return this;
    }

    @Override
    public String getValue() {
        return value;
    }
}

/*
 * Defines the full set of type checks, value getters and casts for JavaScript values, with
 * defaults that say the value is of none of these kinds: each isX returns false and each getter or
 * asX throws IllegalStateException. A subclass overrides only the members for its own kind, as
 * JSBoolean does, so callers test with isX before calling the matching asX or getter.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * A JavaScript value. Each kind overrides its own is/as/get methods; the others report
 * {@code false} or throw, since the value is of another kind.
 */
public abstract class JSValue {

    public boolean isNull() {
        return false;
    }

    public boolean isUndefined() {
        return false;
    }

    public boolean isBoolean() {
        return false;
    }

    public boolean isBooleanObject() {
        return false;
    }

    public boolean isNumber() {
        return false;
    }

    public boolean isNumberObject() {
        return false;
    }

    public boolean isString() {
        return false;
    }

    public boolean isStringObject() {
        return false;
    }

    public boolean isObject() {
        return false;
    }

    public boolean isArray() {
        return false;
    }

    public boolean isFunction() {
        return false;
    }

    /**
     * The message appends this value's toString, so the exception shows what the value actually
     * was.
     */
    public boolean getBooleanValue() {
        throw new IllegalStateException("The value isn't a boolean: " + this);
    }

    public double getNumberValue() {
        throw new IllegalStateException("The value isn't a number: " + this);
    }

    public String getStringValue() {
        throw new IllegalStateException("The value isn't a string: " + this);
    }

    /**
     * Primitive and object forms have separate casts, so JSBoolean, which overrides only this one,
     * still throws from asBooleanObject.
     */
    public JSBoolean asBoolean() {
        throw new IllegalStateException("The value isn't a boolean: " + this);
    }

    public JSBooleanObject asBooleanObject() {
        throw new IllegalStateException("The value isn't a Boolean object: " + this);
    }

    public JSNumber asNumber() {
        throw new IllegalStateException("The value isn't a number: " + this);
    }

    public JSNumberObject asNumberObject() {
        throw new IllegalStateException("The value isn't a Number object: " + this);
    }

    public JSString asString() {
        throw new IllegalStateException("The value isn't a string: " + this);
    }

    public JSStringObject asStringObject() {
        throw new IllegalStateException("The value isn't a String object: " + this);
    }

    public JSObject asObject() {
        throw new IllegalStateException("The value isn't an object: " + this);
    }

    public JSArray asArray() {
        throw new IllegalStateException("The value isn't an array: " + this);
    }

    public JSFunction asFunction() {
        throw new IllegalStateException("The value isn't a function: " + this);
    }
}

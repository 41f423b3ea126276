package com.teamdev.jxbrowser.chromium;

/**
 * Represents a JavaScript <tt>Object(Boolean)</tt> Java object.
 *
 */
public class JSBooleanObject extends JSObject {

    JSBooleanObject(long nativeRemoteObject, JSContext context) {
        super(nativeRemoteObject, context);
    }

    /**
     * Returns the boolean value within the current {@link JSBooleanObject}.
     * <p>
     * This method is a proxy to <tt>Boolean.prototype.valueOf()</tt> JavaScript method.
     *
     * @return <code>true</code> or <code>false</code> depending on the object value
     */
    public boolean valueOf() {
        // Calls the object's own valueOf through a property lookup and a function call, so an
        // overridden valueOf is honoured, and each call makes two channel round trips.
        JSValue valueOf = getProperty("valueOf");
        if (valueOf.isFunction()) {
            JSValue result = valueOf.asFunction().invoke(this);

            if (result.isBoolean()) {
                return result.getBooleanValue();
            }
        }
        // False is the result both when valueOf is not a function and when it returns a
        // non-boolean.
        return false;
    }

    /**
     * @return <code>true</code>
     */
    @Override
    public boolean isBooleanObject() {
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @see #valueOf()
     */
    @Override
    public boolean getBooleanValue() {
        return valueOf();
    }

    @Override
    public JSBooleanObject asBooleanObject() {
        return this;
    }

}

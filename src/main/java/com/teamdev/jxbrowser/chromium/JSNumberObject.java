package com.teamdev.jxbrowser.chromium;

/**
 * Represents a JavaScript <tt>Object(Number)</tt> Java object.
 *
 */
public class JSNumberObject extends JSObject {

    JSNumberObject(long nativeRemoteObject, JSContext context) {
        super(nativeRemoteObject, context);
    }

    /**
     * Returns the number value within the current {@link JSNumberObject}.
     * <p>
     * This method is a proxy to <tt>Number.prototype.valueOf()</tt> JavaScript method.
     *
     * @return The number value of the current object;
     * 0 - if the conversion is impossible
     */

    public double valueOf() {
        // Calls the object's own valueOf, which costs two channel round trips per call.
        JSValue valueOf = getProperty("valueOf");
        if (valueOf.isFunction()) {
            JSValue result = valueOf.asFunction().invoke(this);

            if (result.isNumber()) {
                return result.getNumberValue();
            }
        }

        // 0.0 is returned when valueOf is not a function or returns a non-number, so it cannot be
        // told apart from a real zero.
        return 0.0d;
    }

    @Override
    public double getNumberValue() {
        return valueOf();
    }

    @Override
    public boolean isNumberObject() {
        return true;
    }

    @Override
    public JSNumberObject asNumberObject() {
        return this;
    }
}

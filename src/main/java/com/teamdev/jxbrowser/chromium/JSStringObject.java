package com.teamdev.jxbrowser.chromium;

/**
 * Represents JavaScript <tt>Object(String)</tt> Java object.
 *
 */
public class JSStringObject extends JSObject {
    JSStringObject(long nativeRemoteObject, JSContext context) {
        super(nativeRemoteObject, context);
    }

    /**
     * Returns the string value within the current {@link JSStringObject}.
     * <p>
     * This method is a proxy to <tt>String.prototype.valueOf()</tt> JavaScript method.
     *
     * @return The string value of the current object;
     * an empty string - if the conversion is impossible
     */
    public String valueOf() {
        // Calls the object's own valueOf, which costs two channel round trips per call.
        JSValue valueOf = getProperty("valueOf");
        if (valueOf.isFunction()) {
            JSValue result = valueOf.asFunction().invoke(this);

            if (result.isString()) {
                return result.getStringValue();
            }
        }
        // The empty string is returned when valueOf is not a function or returns a non-string, so
        // it cannot be told apart from a real empty string.
        return "";
    }

    @Override
    public String getStringValue() {
        return valueOf();
    }

    @Override
    public boolean isStringObject() {
        return true;
    }

    @Override
    public JSStringObject asStringObject() {
        return this;
    }
}

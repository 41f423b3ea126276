package com.teamdev.jxbrowser.chromium;

/**
 * Represents a JavaScript <tt>Array</tt>; its items are its properties "0", "1", ... and
 * "length".
 */
public class JSArray extends JSObject {

    /**
     * Package-private, so arrays are made only inside this package, around a native object handle.
     */
    JSArray(long nativeRemoteObject, JSContext context) {
        super(nativeRemoteObject, context);
    }

    @Override
    public boolean isArray() {
        return true;
    }

    @Override
    public JSArray asArray() {
        // Returns itself, so unlike JSValue's version this never throws.
        return this;
    }
}

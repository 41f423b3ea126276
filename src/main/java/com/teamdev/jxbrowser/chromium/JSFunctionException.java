package com.teamdev.jxbrowser.chromium;

/**
 * Represents an error, which could occur during the execution of {@link JSFunction#invoke(JSObject, Object...)}.
 *
 * @see JSFunction
 * @see JSFunction#invoke(JSObject, Object...)
 */
public class JSFunctionException extends RuntimeException {
    /**
     * Unchecked, so callers of invoke are not forced to catch it.
     */
    public JSFunctionException(String message) {
        super(message);
    }
}

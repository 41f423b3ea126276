package com.teamdev.jxbrowser.chromium;

/**
 * A Java function that JavaScript can call; set it as a property of a {@link JSObject}. The
 * result is handed back to JavaScript.
 */
public interface JSFunctionCallback {
    /**
     * JavaScript may pass any number of arguments, so check args.length before indexing.
     */
    Object invoke(Object... args);
}

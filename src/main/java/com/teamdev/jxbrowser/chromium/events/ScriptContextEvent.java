package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSContext;

import java.util.EventObject;

/**
 * Tells that a JavaScript context of a frame was created or destroyed.
 */
public final class ScriptContextEvent extends EventObject {
    private final JSContext jsContext;

    /**
     * The same event type serves creation and destruction; listeners tell which by the callback
     * that receives it.
     */
    public ScriptContextEvent(Browser browser, JSContext jsContext) {
        super(browser);
        this.jsContext = jsContext;
    }

    public Browser getBrowser() {
        return (Browser) getSource();
    }

    public JSContext getJSContext() {
        return jsContext;
    }
}

package com.teamdev.jxbrowser.chromium.events;

import java.util.EventListener;

/**
 * Hears when the JavaScript contexts of a browser's frames are created and destroyed.
 */
public interface ScriptContextListener extends EventListener {
    void onScriptContextCreated(ScriptContextEvent event);

    /**
     * Counterpart of onScriptContextCreated, called when a context ends.
     */
    void onScriptContextDestroyed(ScriptContextEvent event);
}

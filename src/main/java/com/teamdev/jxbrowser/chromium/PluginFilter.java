package com.teamdev.jxbrowser.chromium;

/**
 * Decides which plugins a browser may load.
 */
public interface PluginFilter {
    /**
     * Returning true lets the browser load this plugin.
     */
    boolean isPluginAllowed(PluginInfo pluginInfo);
}

package com.teamdev.jxbrowser.chromium;

import java.util.List;

/**
 * Gives access to the plugins of a browser and to the filter that allows them.
 */
public interface PluginManager {
    void setPluginFilter(PluginFilter pluginFilter);

    PluginFilter getPluginFilter();

    List<PluginInfo> getPluginsInfo();

    boolean isNPAPIPluginsSupported();
}

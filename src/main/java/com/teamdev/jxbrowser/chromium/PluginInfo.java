/*
 * Holds, in final fields, the description of one plugin that PluginManager.getPluginsInfo returns
 * and PluginFilter.isPluginAllowed receives; its kind is a PluginType constant.
 */
package com.teamdev.jxbrowser.chromium;

import java.util.List;

/**
 * Describes a plugin: name, description, version, path, MIME types and kind.
 */
public final class PluginInfo {
    private final String name;
    private final String description;
    private final String version;
    private final String path;
    /**
     * The caller's list is kept, not copied, so later changes to it show through getMimeTypes().
     */
    private final List<String> mimeTypes;
    private final PluginType type;

    public PluginInfo(String name, String description, String version, String path,
                      List<String> mimeTypes, PluginType type) {
        this.name = name;
        this.description = description;
        this.version = version;
        this.path = path;
        this.mimeTypes = mimeTypes;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    public List<String> getMimeTypes() {
        return mimeTypes;
    }

    public PluginType getType() {
        return type;
    }

    @Override
    public String toString() {
        // mimeTypes prints through the list's own toString, while the four string fields are
        // quoted.
        return "PluginInfo{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", version='" + version + '\'' +
                ", path='" + path + '\'' +
                ", mimeTypes=" + mimeTypes +
                ", type=" + type +
                '}';
    }
}

package com.teamdev.jxbrowser.chromium;

/**
 * The kind of a plugin. The native side sends the number of the kind as text.
 */
public enum PluginType {
    NPAPI(0),
    PEPPER_IN_PROCESS(1),
    PEPPER_OUT_OF_PROCESS(2),
    PEPPER_UNSANDBOXED(3),
    BROWSER_PLUGIN(4);

    private final int value;

    PluginType(int value) {
        this.value = value;
    }

    /**
     * Parses the text first, so "2" gives PEPPER_OUT_OF_PROCESS. Non-numeric or null text throws
     * NumberFormatException, and a number outside 0 to 4 throws IllegalArgumentException.
     */
    public static PluginType fromString(String value) {
        int type = Integer.parseInt(value);
        for (PluginType pluginType : values()) {
            if (pluginType.value == type) {
                return pluginType;
            }
        }
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}

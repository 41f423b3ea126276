package com.teamdev.jxbrowser.chromium.internal.ipc;

/**
 * Kinds of channel the Chromium process opens; the hello message names one of them.
 */
public enum ChannelType {
    Main,
    Browser,
    Render;

    /**
     * Throws IllegalArgumentException for a null or unknown name.
     */
    public static ChannelType from(String name) {
        for (ChannelType type : values()) {
            // An exact, case-sensitive match on the constant name; a null name matches nothing and
            // so throws.
            if (type.name().equals(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown channel type: " + name);
    }
}

package com.teamdev.jxbrowser.chromium;

/**
 * The way a browser is shown: rendered off screen into the Java view (LIGHTWEIGHT) or in a
 * native window of its own (HEAVYWEIGHT).
 */
public enum BrowserType {
    LIGHTWEIGHT,
    HEAVYWEIGHT;

    /**
     * The type used by the constructors that take no type.
     */
    public static BrowserType getDefault() {
        // Changing this changes every browser that is created without an explicit type.
        return LIGHTWEIGHT;
    }
}

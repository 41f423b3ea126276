package com.teamdev.jxbrowser.chromium;

/**
 * The library's version; ChromiumBuild appends it to the Chromium version.
 */
public final class ProductInfo {
    /**
     * ChromiumBuild appends this string to the Chromium version string.
     */
    private static final String VERSION = "1.0";

    /**
     * The class holds only static members, so this private constructor blocks instances.
     */
    private ProductInfo() {
    }

    public static String getVersion() {
        return VERSION;
    }
}

/*
 * Holds the bundled Chromium version numbers and joins them with the product version into one
 * dotted string.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.ProductInfo;

public final class ChromiumBuild {
    public static final int MAJOR = 49;
    public static final int MINOR = 0;
    public static final int BUILD = 2623;
    public static final int PATCH = 110;

    public static String version() {
        // Yields "49.0.2623.110." followed by ProductInfo.getVersion().
        return MAJOR + "." + MINOR + "." + BUILD + "." + PATCH + '.' + ProductInfo.getVersion();
    }
}

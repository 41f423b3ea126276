package com.teamdev.jxbrowser.chromium.internal;

public class URLUtil {

    /**
     * Checks for the URL that it's in format like:
     * "http://host.example" or "file:///~/index.html"
     *
     * @param url URL to be checked.
     *
     * @return true when the specified URL is valid, false otherwise.
     */
    public static boolean isURIFormat(String url) {
        // A null or empty string is neither URI nor data format. Any other string not starting
        // with "data:" counts as a URI; no further syntax is checked.
        return !(url == null || url.isEmpty()) && !url.startsWith("data:");
    }

    /**
     * Checks for the URL that it's in data format.
     *
     * @param url URL to be checked.
     *
     * @return true when the specified URL is valid, false otherwise.
     */
    public static boolean isDataFormat(String url) {
        return !(url == null || url.isEmpty()) && url.startsWith("data:");
    }
}

package com.teamdev.jxbrowser.chromium;

/**
 * HTML to load into a frame, with its text encoding and the base URL that relative links resolve
 * against.
 */
public final class LoadHTMLParams {
    private final String html;
    private final String textEncoding;
    private final String baseURL;

    /**
     * Argument order is HTML, encoding, base URL, all stored unchecked, so null values pass
     * through.
     */
    public LoadHTMLParams(String html, String textEncoding, String baseURL) {
        this.html = html;
        this.textEncoding = textEncoding;
        this.baseURL = baseURL;
    }

    public String getHTML() {
        return html;
    }

    public String getTextEncoding() {
        return textEncoding;
    }

    public String getBaseURL() {
        return baseURL;
    }
}

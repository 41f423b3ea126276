package com.teamdev.jxbrowser.chromium;

/**
 * Data to load into a frame: the content, its MIME type and text encoding, and the base URL that
 * relative links resolve against.
 */
public final class LoadDataParams {
    /**
     * Any of the four values may be null, since the constructor stores each one as given without a
     * check.
     */
    private final String data;
    private final String mimeType;
    private final String textEncoding;
    private final String baseURL;

    /**
     * Argument order is data, MIME type, encoding, base URL; swapping two strings still compiles.
     */
    public LoadDataParams(String data, String mimeType, String textEncoding, String baseURL) {
        this.data = data;
        this.mimeType = mimeType;
        this.textEncoding = textEncoding;
        this.baseURL = baseURL;
    }

    public String getData() {
        return data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTextEncoding() {
        return textEncoding;
    }

    public String getBaseURL() {
        return baseURL;
    }
}

package com.teamdev.jxbrowser.chromium;

/**
 * A URL to load with POST data and extra request headers ("Name: value" lines).
 */
public final class LoadURLParams {
    private final String url;
    private final String postData;
    private final String extraHeaders;

    /**
     * Nothing here checks the header lines or null. The values are passed on exactly as given.
     */
    public LoadURLParams(String url, String postData, String extraHeaders) {
        this.url = url;
        this.postData = postData;
        this.extraHeaders = extraHeaders;
    }

    public String getURL() {
        return url;
    }

    public String getPostData() {
        return postData;
    }

    public String getExtraHeaders() {
        return extraHeaders;
    }
}

package com.teamdev.jxbrowser.chromium;

/**
 * Parameters of a request that is about to be redirected.
 */
public final class BeforeRedirectParams extends RequestParams {
    private final int responseCode;
    private final String newURL;

    /**
     * The redirect target is kept apart from the inherited URL, which still names the request
     * being redirected.
     */
    public BeforeRedirectParams(long requestId, String url, String method, int responseCode, String newURL) {
        super(requestId, url, method);
        this.responseCode = responseCode;
        this.newURL = newURL;
    }

    /**
     * Gets the response code.
     *
     * @return response code
     */
    public final int getResponseCode() {
        return responseCode;
    }

    /**
     * Gets the new URL.
     *
     * @return new URL
     */
    public final String getNewURL() {
        return newURL;
    }
}

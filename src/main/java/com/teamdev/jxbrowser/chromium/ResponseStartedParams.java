/*
 * Adds the response code given at construction to the id, URL and method held by RequestParams.
 */
package com.teamdev.jxbrowser.chromium;

public final class ResponseStartedParams extends RequestParams {
    private final int responseCode;

    public ResponseStartedParams(long requestId, String URL, String method, int responseCode) {
        super(requestId, URL, method);
        this.responseCode = responseCode;
    }

    public final int getResponseCode() {
        return responseCode;
    }
}

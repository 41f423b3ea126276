/*
 * Base holder for a request's id, URL and method, extended by the request and response parameter
 * classes.
 */
package com.teamdev.jxbrowser.chromium;

public class RequestParams {
    private final long requestId;
    private String url;
    private final String method;

    public RequestParams(long requestId, String url, String method) {
        this.requestId = requestId;
        this.url = url;
        this.method = method;
    }

    /**
     * The URL can change after construction only through this protected setter; the id and method
     * are final.
     */
    protected void setURL(String url) {
        this.url = url;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getURL() {
        return url;
    }

    public String getMethod() {
        return method;
    }

}

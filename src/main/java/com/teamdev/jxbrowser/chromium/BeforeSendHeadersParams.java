package com.teamdev.jxbrowser.chromium;

/**
 * Parameters of a request whose headers are about to be sent.
 */
public final class BeforeSendHeadersParams extends RequestParams {
    private final HttpHeadersEx headersEx;
    private final HttpHeaders headers;

    /**
     * Both header views are stored as given; getHeaders is deprecated in favour of getHeadersEx.
     */
    public BeforeSendHeadersParams(long requestId, String url, String method, HttpHeaders headers, HttpHeadersEx headersEx) {
        super(requestId, url, method);
        this.headers = headers;
        this.headersEx = headersEx;
    }

    /**
     * Gets the request headers.
     */
    @Deprecated
    public final HttpHeaders getHeaders() {
        return headers;
    }

    /**
     * Gets the request headers.
     */
    public final HttpHeadersEx getHeadersEx() {
        return headersEx;
    }
}

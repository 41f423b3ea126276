package com.teamdev.jxbrowser.chromium;

/**
 * Both header forms are kept so that code still calling the deprecated getHeaders() keeps working.
 */
public final class SendHeadersParams extends RequestParams {
    private final HttpHeaders headers;
    private final HttpHeadersEx headersEx;

    public SendHeadersParams(long requestId, String URL, String method,
                             HttpHeaders httpHeaders, HttpHeadersEx httpHeadersEx) {
        super(requestId, URL, method);
        this.headers = httpHeaders;
        this.headersEx = httpHeadersEx;
    }

    /**
     * @deprecated Use getHeadersEx() instead.
     */
    @Deprecated
    public final HttpHeaders getHeaders() {
        // Returns the headers given at construction, which may differ in form from getHeadersEx().
        return headers;
    }

    /**
     * Contains information about headers being sent and their values.
     *
     * @return container that has information about the headers.
     */
    public final HttpHeadersEx getHeadersEx() {
        return headersEx;
    }
}

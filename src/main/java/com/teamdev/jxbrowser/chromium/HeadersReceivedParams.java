package com.teamdev.jxbrowser.chromium;

/**
 * The response headers of a request; the delegate may change them through the headers objects.
 */
public final class HeadersReceivedParams extends RequestParams {
    private final int contentLength;
    private final String charset;
    private final String mimeType;
    private final StatusLine statusLine;
    private final HttpHeaders headers;
    private final HttpHeadersEx headersEx;

    /**
     * Every value is stored as passed. The two header objects come from the caller.
     */
    public HeadersReceivedParams(long requestId, String url, String method, int contentLength,
                                 String charset, String mimeType, StatusLine statusLine,
                                 HttpHeaders headers, HttpHeadersEx headersEx) {
        super(requestId, url, method);
        this.contentLength = contentLength;
        this.charset = charset;
        this.mimeType = mimeType;
        this.statusLine = statusLine;
        this.headers = headers;
        this.headersEx = headersEx;
    }

    /**
     * Declared int, so a length above Integer.MAX_VALUE can't be represented here.
     */
    public int getContentLength() {
        return contentLength;
    }

    public String getCharset() {
        return charset;
    }

    public String getMimeType() {
        return mimeType;
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

    /**
     * Gets the response headers in old format, one value a name.
     */
    public HttpHeaders getHeaders() {
        // Keeps one value per name, so a header that came with several values is complete only in
        // getHeadersEx.
        return headers;
    }

    /**
     * Gets the response headers, all values of each name.
     */
    public HttpHeadersEx getHeadersEx() {
        return headersEx;
    }
}

/*
 * Adds to the request id, URL and method kept by RequestParams the charset and MIME type of the
 * response and the bytes received in this block.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * A block of response data received for a request.
 */
public final class DataReceivedParams extends RequestParams {
    private final String charset;
    private final String mimeType;
    private final byte[] data;

    public DataReceivedParams(long requestId, String url, String method, String charset,
                              String mimeType, byte[] data) {
        super(requestId, url, method);
        this.charset = charset;
        this.mimeType = mimeType;
        this.data = data;
    }

    public String getCharset() {
        return charset;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getData() {
        return data;
    }
}

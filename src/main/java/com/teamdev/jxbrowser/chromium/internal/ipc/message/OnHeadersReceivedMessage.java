/*
 * Holds the response data of one network request: its browser context and request ids, URL and
 * method, the received headers, and the content length, charset, MIME type, status line, response
 * code and status text. Headers travel as whole strings, one for what was received and one for a
 * replacement. setOverrideHeaders is the only mutator, so the override is the one value a handler
 * can change. Every other field stays as built by the constructor, or at its default after the
 * uid-only constructor.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is sent when the response headers of a request are received.
 */
public class OnHeadersReceivedMessage extends DataMessage {

    /**
     * browserContextId is an int and requestId a long, so the two ids are different types and
     * cannot be passed in each other's place.
     */
    @MessageField
    private int browserContextId;
    @MessageField
    private long requestId;
    @MessageField
    private String url;
    @MessageField
    private String method;
    /**
     * Both header sets are single strings; nothing here splits them into names and values.
     */
    @MessageField
    private String originalHeaders;
    @MessageField
    private String overrideHeaders;
    /**
     * Held as an int, so a length above Integer.MAX_VALUE cannot be represented here.
     */
    @MessageField
    private int contentLength;
    @MessageField
    private String charset;
    @MessageField
    private String mimeType;
    /**
     * The status line, response code and status text are stored separately; none is derived from
     * another in this class.
     */
    @MessageField
    private String statusLine;
    @MessageField
    private int responseCode;
    @MessageField
    private String statusText;

    public OnHeadersReceivedMessage(int uid) {
        super(uid);
    }

    /**
     * Four strings sit side by side as arguments (url, method, originalHeaders, overrideHeaders).
     * A swap among them compiles without warning, so keep this order.
     */
    public OnHeadersReceivedMessage(int uid,
                                    int browserContextId,
                                    long requestId,
                                    String url,
                                    String method,
                                    String originalHeaders,
                                    String overrideHeaders,
                                    int contentLength,
                                    String charset,
                                    String mimeType,
                                    String statusLine,
                                    int responseCode,
                                    String statusText) {
        super(uid);
        this.browserContextId = browserContextId;
        this.requestId = requestId;
        this.url = url;
        this.method = method;
        this.originalHeaders = originalHeaders;
        this.overrideHeaders = overrideHeaders;
        this.contentLength = contentLength;
        this.charset = charset;
        this.mimeType = mimeType;
        this.statusLine = statusLine;
        this.responseCode = responseCode;
        this.statusText = statusText;
    }

    public long getRequestId() {
        return requestId;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public String getOriginalHeaders() {
        return originalHeaders;
    }

    public String getOverrideHeaders() {
        return overrideHeaders;
    }

    /**
     * Only the override is replaced; originalHeaders keeps the received value, so both stay
     * available to compare.
     */
    public void setOverrideHeaders(String overrideHeaders) {
        this.overrideHeaders = overrideHeaders;
    }


    public String getURL() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public int getContentLength() {
        return contentLength;
    }

    public String getCharset() {
        return charset;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getStatusLine() {
        return statusLine;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getStatusText() {
        return statusText;
    }

    /**
     * Every string field is single-quoted, so a null prints as 'null'.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OnHeadersReceivedMessage{");
        sb.append("type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", browserContextId=").append(browserContextId);
        sb.append(", requestId=").append(requestId);
        sb.append(", url='").append(url).append('\'');
        sb.append(", method='").append(method).append('\'');
        sb.append(", originalHeaders='").append(originalHeaders).append('\'');
        sb.append(", overrideHeaders='").append(overrideHeaders).append('\'');
        sb.append(", contentLength=").append(contentLength);
        sb.append(", charset='").append(charset).append('\'');
        sb.append(", mimeType='").append(mimeType).append('\'');
        sb.append(", statusLine='").append(statusLine).append('\'');
        sb.append(", responseCode=").append(responseCode);
        sb.append(", statusText='").append(statusText).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

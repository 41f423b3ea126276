/*
 * Carries the headers of one request, alongside the browser context, the long request id, the URL
 * and the method. It shares those four fields with OnRequestDestroyedMessage and
 * OnResponseStartedMessage and adds the headers as a single string.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnSendHeadersMessage extends DataMessage {

    @MessageField
    private int browserContextId;
    @MessageField
    private long requestId;
    @MessageField
    private String url;
    @MessageField
    private String method;
    /**
     * All headers sit in one string; this class does not split it into names and values.
     */
    @MessageField
    private String headers;

    public OnSendHeadersMessage(int uid) {
        super(uid);
    }

    public OnSendHeadersMessage(int uid, int browserContextId, long requestId, String url,
                                String method, String headers) {
        super(uid);
        this.browserContextId = browserContextId;
        this.requestId = requestId;
        this.url = url;
        this.method = method;
        this.headers = headers;
    }

    public long getRequestId() {
        return requestId;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public String getURL() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        // headers prints unquoted and whole, so a long header block makes the log line long.
        return "OnSendHeadersMessage{" + "type=" + getType() +
                ", uid=" + getUID() +
                ", browserContextId=" + browserContextId +
                ", requestId=" + requestId +
                ", url=" + url +
                ", method=" + method +
                ", headers=" + headers +
                '}';
    }
}

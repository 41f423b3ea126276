/*
 * Describes a response that has started for one request. It names the browser context, the long
 * request id, the URL, the method and the response code. It has the same fields as
 * OnRequestDestroyedMessage plus responseCode, and like it is read-only after construction.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnResponseStartedMessage extends DataMessage {

    @MessageField
    private int browserContextId;
    @MessageField
    private long requestId;
    @MessageField
    private String url;
    @MessageField
    private String method;
    @MessageField
    private int responseCode;

    public OnResponseStartedMessage(int uid) {
        super(uid);
    }

    /**
     * An int argument widens silently to long, so swapping browserContextId and requestId still
     * compiles; keep the parameter order.
     */
    public OnResponseStartedMessage(int uid, int browserContextId, long requestId, String url,
                                    String method, int responseCode) {
        super(uid);
        this.browserContextId = browserContextId;
        this.requestId = requestId;
        this.url = url;
        this.method = method;
        this.responseCode = responseCode;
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

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        // url and method print unquoted, so an empty url shows as "url=" with nothing after the
        // sign.
        return "OnResponseStartedMessage{" + "type=" + getType() +
                ", uid=" + getUID() +
                ", browserContextId=" + browserContextId +
                ", requestId=" + requestId +
                ", url=" + url +
                ", method=" + method +
                ", responseCode=" + responseCode +
                '}';
    }
}

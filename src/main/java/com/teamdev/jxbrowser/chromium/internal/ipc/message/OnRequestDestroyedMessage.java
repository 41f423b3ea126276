/*
 * Carries four values for one request: a browser context id, a long request id, a URL and a
 * method. The values are fixed at construction and read back through getters. Both constructors
 * hand the uid to DataMessage, and toString puts the inherited type and uid in front of the fields
 * for logging.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnRequestDestroyedMessage extends DataMessage {

    @MessageField
    private int browserContextId;
    @MessageField
    private long requestId;
    @MessageField
    private String url;
    @MessageField
    private String method;

    /**
     * Leaves every field at its Java default: 0 for both ids and null for url and method.
     */
    public OnRequestDestroyedMessage(int uid) {
        super(uid);
    }

    public OnRequestDestroyedMessage(int uid, int browserContextId, long requestId,
                                     String url, String method) {
        super(uid);
        this.browserContextId = browserContextId;
        this.requestId = requestId;
        this.url = url;
        this.method = method;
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

    @Override
    public String toString() {
        return "OnRequestDestroyedMessage{" + "type=" + getType() +
                ", uid=" + getUID() +
                ", browserContextId=" + browserContextId +
                ", requestId=" + requestId +
                ", url=" + url +
                ", method=" + method +
                '}';
    }
}

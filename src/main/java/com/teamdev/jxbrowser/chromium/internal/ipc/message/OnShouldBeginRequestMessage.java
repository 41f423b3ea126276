/*
 * Asks whether a request should begin, giving the browser context, URL, method and an int resource
 * type, and carries the answer in the cancel flag. cancel is the only field with a setter, so it
 * can be changed after construction while the rest stays fixed.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnShouldBeginRequestMessage extends DataMessage {

    @MessageField
    private int browserContextId;
    @MessageField
    private String url;
    @MessageField
    private String method;
    @MessageField
    private int resourceType;
    @MessageField
    private boolean cancel;

    /**
     * cancel starts false here until setCancel changes it.
     */
    public OnShouldBeginRequestMessage(int uid) {
        super(uid);
    }

    /**
     * Unlike the other request messages here, this one carries no request id.
     */
    public OnShouldBeginRequestMessage(int uid, int browserContextId, String url, String method,
                                       int resourceType, boolean cancel) {
        super(uid);
        this.browserContextId = browserContextId;
        this.url = url;
        this.method = method;
        this.resourceType = resourceType;
        this.cancel = cancel;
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

    public int getResourceType() {
        return resourceType;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public String toString() {
        return "OnShouldBeginRequestMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", browserContextId=" + browserContextId +
                ", url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", resourceType=" + resourceType +
                ", cancel=" + cancel +
                '}';
    }
}

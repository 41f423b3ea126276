/*
 * Describes one page load: its URL, load type and policy codes, and whether it is a redirect or a
 * back/forward navigation. Every field except cancel is fixed at construction. setCancel is the
 * only mutator, so cancel is the one value a handler of the message can change.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnHandleLoadMessage extends DataMessage {

    @MessageField
    private String url;
    @MessageField
    private int loadType;
    @MessageField
    private int loadPolicy;
    @MessageField
    private boolean isRedirect;
    @MessageField
    private boolean isBackForward;
    @MessageField
    private boolean cancel;

    public OnHandleLoadMessage(int uid) {
        super(uid);
    }

    /**
     * cancel is also a constructor argument, which gives its starting value before any setCancel
     * call.
     */
    public OnHandleLoadMessage(int uid,
                               String url,
                               int loadType,
                               int loadPolicy,
                               boolean isRedirect,
                               boolean isBackForward,
                               boolean cancel) {
        super(uid);
        this.url = url;
        this.loadType = loadType;
        this.loadPolicy = loadPolicy;
        this.isRedirect = isRedirect;
        this.isBackForward = isBackForward;
        this.cancel = cancel;
    }

    public String getURL() {
        return url;
    }

    public int getLoadType() {
        return loadType;
    }

    public int getLoadPolicy() {
        return loadPolicy;
    }

    public boolean isRedirect() {
        return isRedirect;
    }

    public boolean isBackForward() {
        return isBackForward;
    }

    public boolean isCancel() {
        return cancel;
    }

    /**
     * Overwrites the constructor's value; with repeated calls the last one wins.
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * isBackForward is printed before isRedirect, the reverse of the field order.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OnHandleLoadMessage{");
        sb.append("type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", url='").append(url).append('\'');
        sb.append(", loadType=").append(loadType);
        sb.append(", loadPolicy=").append(loadPolicy);
        sb.append(", isBackForward=").append(isBackForward);
        sb.append(", isRedirect=").append(isRedirect);
        sb.append(", cancel=").append(cancel);
        sb.append('}');
        return sb.toString();
    }
}

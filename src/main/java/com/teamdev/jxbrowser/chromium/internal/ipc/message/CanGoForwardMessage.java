/*
 * Holds one boolean answer about forward navigation. The two-argument constructor sets it,
 * canGoForward reads it, and it stays false when only a uid is given.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class CanGoForwardMessage extends DataMessage {

    /**
     * toString prints this as goForward, while its getter is named canGoForward.
     */
    @MessageField
    private boolean goForward;

    public CanGoForwardMessage(final int uid) {
        super(uid);
    }

    public CanGoForwardMessage(final int uid, final boolean goForward) {
        super(uid);
        this.goForward = goForward;
    }

    public boolean canGoForward() {
        return goForward;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CanGoForwardMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", goForward=").append(goForward);
        sb.append('}');
        return sb.toString();
    }
}

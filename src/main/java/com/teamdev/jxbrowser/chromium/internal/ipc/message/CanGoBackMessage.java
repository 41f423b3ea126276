/*
 * Holds one boolean answer about back navigation. The two-argument constructor sets it, canGoBack
 * reads it, and the uid-only constructor leaves it false.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class CanGoBackMessage extends DataMessage {

    /**
     * toString prints this as goBack, while its getter is named canGoBack.
     */
    @MessageField
    private boolean goBack;

    public CanGoBackMessage(final int uid) {
        super(uid);
    }

    public CanGoBackMessage(final int uid, final boolean goBack) {
        super(uid);
        this.goBack = goBack;
    }

    public boolean canGoBack() {
        return goBack;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CanGoBackMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", goBack=").append(goBack);
        sb.append('}');
        return sb.toString();
    }
}

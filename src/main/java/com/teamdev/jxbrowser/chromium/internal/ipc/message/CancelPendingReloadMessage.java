package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message will cancel pending reload operation if confirm dialog is shown.
 *
 */
public class CancelPendingReloadMessage extends CommonMessage {
    /**
     * Header-only message with no data fields.
     */
    public CancelPendingReloadMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CancelPendingReloadMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append('}');
        return sb.toString();
    }
}

package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is sent when browser is about to be disposed
 *
 */
public class BeforeDisposeBrowserMessage extends CommonMessage {

    /**
     * Carries only the header, so its data size is zero.
     */
    public BeforeDisposeBrowserMessage(final int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("BeforeDisposeBrowserMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append('}');
        return sb.toString();
    }
}

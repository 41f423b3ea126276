/*
 * Reload request with one checkForRepost flag, marked @MessageField. It is false after the
 * uid-only constructor, the same as an explicit false.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class ReloadIgnoringCacheMessage extends DataMessage {

    @MessageField
    private boolean checkForRepost;

    public ReloadIgnoringCacheMessage(int uid) {
        super(uid);
    }

    public ReloadIgnoringCacheMessage(int uid, boolean checkForRepost) {
        super(uid);
        this.checkForRepost = checkForRepost;
    }

    public boolean isCheckForRepost() {
        return checkForRepost;
    }

    @Override
    public String toString() {
        return "ReloadIgnoringCacheMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", checkForRepost=" + checkForRepost +
                '}';
    }
}

/*
 * Reload request carrying one checkForRepost flag. It has the same single field and constructors
 * as the cache-ignoring variant and differs only in its class.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class ReloadMessage extends DataMessage {

    @MessageField
    private boolean checkForRepost;

    public ReloadMessage(int uid) {
        super(uid);
    }

    public ReloadMessage(int uid, boolean checkForRepost) {
        super(uid);
        this.checkForRepost = checkForRepost;
    }

    public boolean isCheckForRepost() {
        return checkForRepost;
    }

    @Override
    public String toString() {
        return "ReloadMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", checkForRepost=" + checkForRepost +
                '}';
    }
}

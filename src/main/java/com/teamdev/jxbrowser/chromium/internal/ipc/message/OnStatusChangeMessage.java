/*
 * Data message holding one URL string for a status change, set by the two-argument constructor and
 * null after the uid-only one.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnStatusChangeMessage extends DataMessage {

    @MessageField
    private String url;

    public OnStatusChangeMessage(int uid) {
        super(uid);
    }

    public OnStatusChangeMessage(int uid, String url) {
        super(uid);
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    @Override
    public String toString() {
        return "OnStatusChangeMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", url='" + url + '\'' +
                '}';
    }
}

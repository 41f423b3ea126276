/*
 * Holds one String, url, under a uid. getURL returns it unchanged, or null when the uid-only
 * constructor was used, and toString wraps it in single quotes.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetURLMessage extends DataMessage {

    @MessageField
    private String url;

    public GetURLMessage(int uid) {
        super(uid);
    }

    public GetURLMessage(int uid, String url) {
        super(uid);
        this.url = url;
    }

    public String getURL() {
        return url;
    }


    @Override
    public String toString() {
        return "GetURLMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", url='" + url + '\'' +
                '}';
    }
}

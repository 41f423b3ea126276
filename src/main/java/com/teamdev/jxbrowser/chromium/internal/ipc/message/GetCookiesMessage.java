/*
 * Carries a URL and a single String of cookies; both values are stored as given and only read
 * back.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetCookiesMessage extends DataMessage {

    @MessageField
    private String url;

    @MessageField
    private String cookies;

    public GetCookiesMessage(int uid) {
        super(uid);
    }

    /**
     * Takes its uid from MessageUIDGenerator.generate() instead of from the caller, so each
     * message built this way gets whatever id that generator returns.
     */
    public GetCookiesMessage(String url, String cookies) {
        this(MessageUIDGenerator.generate(), url, cookies);
    }

    public GetCookiesMessage(int uid, String url, String cookies) {
        super(uid);
        this.url = url;
        this.cookies = cookies;
    }

    public String getURL() {
        return url;
    }

    public String getCookies() {
        return cookies;
    }

    @Override
    public String toString() {
        return "GetCookiesMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", url='" + url + '\'' +
                ", cookies='" + cookies + '\'' +
                '}';
    }
}

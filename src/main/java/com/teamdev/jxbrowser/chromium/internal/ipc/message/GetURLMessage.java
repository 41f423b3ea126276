package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetURLMessage extends DataMessage {

    @MessageField
    private String url;

    /**
     * Leaves url null until the field is filled from the message data.
     */
    public GetURLMessage(int type) {
        super(type);
    }

    public GetURLMessage(int type, String url) {
        super(type);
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

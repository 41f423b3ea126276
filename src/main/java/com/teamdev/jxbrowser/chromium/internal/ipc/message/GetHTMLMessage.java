/*
 * Holds a long frameId and a String html under one uid, set together by the three-argument
 * constructor and read by getters. toString embeds the whole html text between quotes, so its
 * output grows with the html's length.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetHTMLMessage extends DataMessage {
    @MessageField
    private long frameId;
    @MessageField
    private String html;

    public GetHTMLMessage(int uid) {
        super(uid);
    }

    public GetHTMLMessage(int uid, long frameId, String html) {
        super(uid);
        this.frameId = frameId;
        this.html = html;
    }

    public long getFrameId() {
        return frameId;
    }

    public String getHTML() {
        return html;
    }

    @Override
    public String toString() {
        return "GetHTMLMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", frameId=" + frameId +
                ", html='" + html + '\'' +
                '}';
    }
}

/*
 * Holds a long frameId and a String selectedHTML under one uid; both are set together by the
 * three-argument constructor and read by getters. The uid-only constructor leaves frameId 0 and
 * selectedHTML null, which toString prints as selectedHTML='null'.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetSelectedHTMLMessage extends DataMessage {

    @MessageField
    private long frameId;
    @MessageField
    private String selectedHTML;

    public GetSelectedHTMLMessage(int uid) {
        super(uid);
    }

    public GetSelectedHTMLMessage(int uid, long frameId, String selectedHTML) {
        super(uid);
        this.frameId = frameId;
        this.selectedHTML = selectedHTML;
    }

    public long getFrameId() {
        return frameId;
    }

    public String getSelectedHTML() {
        return selectedHTML;
    }

    @Override
    public String toString() {
        return "GetSelectedHTMLMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", frameId=" + frameId +
                ", selectedHTML='" + selectedHTML + '\'' +
                '}';
    }
}

/*
 * Holds a long frameId and a String selectedText under one uid, both set by the three-argument
 * constructor and returned unchanged by getters. The uid-only constructor leaves frameId 0 and
 * selectedText null, and toString then shows selectedText='null'.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetSelectedTextMessage extends DataMessage {
    @MessageField
    private long frameId;
    @MessageField
    private String selectedText;

    public GetSelectedTextMessage(int uid) {
        super(uid);
    }

    public GetSelectedTextMessage(int uid, long frameId, String selectedText) {
        super(uid);
        this.frameId = frameId;
        this.selectedText = selectedText;
    }

    public long getFrameId() {
        return frameId;
    }

    public String getSelectedText() {
        return selectedText;
    }

    @Override
    public String toString() {
        return "GetSelectedTextMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", frameId=" + frameId +
                ", selectedText='" + selectedText + '\'' +
                '}';
    }
}

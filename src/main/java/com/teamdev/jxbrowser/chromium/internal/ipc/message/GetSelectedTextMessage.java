package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetSelectedTextMessage extends DataMessage {
    @MessageField
    private long frameId;
    @MessageField
    private String selectedText;

    /**
     * Leaves frameId at 0 and selectedText null until the fields are filled from the message data.
     */
    public GetSelectedTextMessage(int type) {
        super(type);
    }

    public GetSelectedTextMessage(int type, long frameId, String selectedText) {
        super(type);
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

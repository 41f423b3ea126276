/*
 * Data message carrying one int channel id for a fullscreen widget. The uid-only constructor
 * leaves it at 0, and toString then shows channelId=0.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnShowFullscreenWidgetMessage extends DataMessage {

    @MessageField
    private int channelId;

    public OnShowFullscreenWidgetMessage(int uid) {
        super(uid);
    }

    public OnShowFullscreenWidgetMessage(int uid, int channelId) {
        super(uid);
        this.channelId = channelId;
    }

    public int getChannelId() {
        return channelId;
    }

    @Override
    public String toString() {
        return "OnShowFullscreenWidgetMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", channelId=" + channelId +
                '}';
    }
}

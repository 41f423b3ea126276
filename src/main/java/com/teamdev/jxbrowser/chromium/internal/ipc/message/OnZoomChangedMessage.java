/*
 * Reports a zoom change: an int browser context id, the new zoom level and a URL, all set through
 * the full constructor.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnZoomChangedMessage extends DataMessage {

    @MessageField
    private int browserContextId;

    /**
     * A double, so a level such as 0.5 is kept without rounding. The uid-only constructor leaves
     * it at 0.0.
     */
    @MessageField
    private double zoomLevel;

    @MessageField
    private String url;

    public OnZoomChangedMessage(int uid) {
        super(uid);
    }

    public OnZoomChangedMessage(int uid, int browserContextId, double zoomLevel, String url) {
        super(uid);
        this.browserContextId = browserContextId;
        this.zoomLevel = zoomLevel;
        this.url = url;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public String getURL() {
        return url;
    }

    @Override
    public String toString() {
        return "OnZoomChangedMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", browserContextId=" + browserContextId +
                ", zoomLevel=" + zoomLevel +
                ", url='" + url + '\'' +
                '}';
    }
}

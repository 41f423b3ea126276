package com.teamdev.jxbrowser.chromium.events;

/**
 * Tells that the zoom level of the pages of a URL has changed.
 */
public final class ZoomEvent {
    /**
     * This is no EventObject and has no browser: a zoom level belongs to a URL within a context.
     */
    private final double zoomLevel;
    private final String url;

    public ZoomEvent(double zoomLevel, String url) {
        this.zoomLevel = zoomLevel;
        this.url = url;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public String getURL() {
        return url;
    }
}

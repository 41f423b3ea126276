package com.teamdev.jxbrowser.chromium.events;

import java.util.EventListener;

/**
 * Hears when a zoom level changes in a browser context.
 */
public interface ZoomListener extends EventListener {
    /**
     * Called for each URL whose zoom level changes in the context.
     */
    void onZoomChanged(ZoomEvent event);
}

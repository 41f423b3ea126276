package com.teamdev.jxbrowser.chromium.events;

import java.util.EventListener;

/**
 * Hears of each update of a download.
 */
public interface DownloadListener extends EventListener {
    /**
     * The item in the event already holds the updated state.
     */
    void onDownloadUpdated(DownloadEvent event);
}

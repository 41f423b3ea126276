package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.DownloadItem;

import java.util.EventObject;

/**
 * Tells that the state of a download has changed; the item holds the new state.
 */
public final class DownloadEvent extends EventObject {

    public DownloadEvent(DownloadItem downloadItem) {
        super(downloadItem);
    }

    /**
     * The constructor accepts only a DownloadItem, so this cast always holds.
     */
    public DownloadItem getDownloadItem() {
        return (DownloadItem) getSource();
    }
}

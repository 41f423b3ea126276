package com.teamdev.jxbrowser.chromium;

/**
 * Decides whether a download may start; it may change the item's destination file first.
 */
public interface DownloadHandler {
    /**
     * Set any new destination with setDestinationFile before returning true.
     */
    boolean allowDownload(DownloadItem download);
}

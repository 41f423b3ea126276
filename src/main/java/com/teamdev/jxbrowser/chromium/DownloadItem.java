/*
 * Lets code observe and control one download: listeners are registered on it, its state and byte
 * counts are read through getters, the destination file may be replaced, and pause, resume and
 * cancel act on the transfer.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.DownloadListener;

import java.io.File;
import java.util.List;

/**
 * A download and its progress; the listeners hear of every update.
 */
public interface DownloadItem {
    void addDownloadListener(DownloadListener downloadListener);

    void removeDownloadListener(DownloadListener downloadListener);

    List<DownloadListener> getDownloadListeners();

    String getURL();

    Browser getBrowser();

    boolean isCompleted();

    boolean isPaused();

    boolean isCanceled();

    String getMimeType();

    int getID();

    long getCurrentSpeed();

    int getPercentComplete();

    long getTotalBytes();

    long getReceivedBytes();

    File getDestinationFile();

    void setDestinationFile(File destinationFile);

    void pause();

    void resume();

    void cancel();
}

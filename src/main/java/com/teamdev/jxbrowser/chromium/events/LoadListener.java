package com.teamdev.jxbrowser.chromium.events;

import java.util.EventListener;

/**
 * Hears of the load events of a browser's frames; extend {@link LoadAdapter} to handle only
 * some of them.
 */
public interface LoadListener extends EventListener {
    void onStartLoadingFrame(StartLoadingEvent event);

    void onProvisionalLoadingFrame(ProvisionalLoadingEvent event);

    void onFinishLoadingFrame(FinishLoadingEvent event);

    void onFailLoadingFrame(FailLoadingEvent event);

    void onDocumentLoadedInFrame(FrameLoadEvent event);

    /**
     * Takes a plain LoadEvent with no frame id, unlike the FrameLoadEvent callbacks above.
     */
    void onDocumentLoadedInMainFrame(LoadEvent event);
}

/*
 * Gives every LoadListener method an empty body, so a subclass overrides only the load events it
 * needs.
 */
package com.teamdev.jxbrowser.chromium.events;

/**
 * A {@link LoadListener} whose methods do nothing.
 */
public abstract class LoadAdapter implements LoadListener {

    @Override
    public void onStartLoadingFrame(StartLoadingEvent event) {
    }

    @Override
    public void onProvisionalLoadingFrame(ProvisionalLoadingEvent event) {
    }

    @Override
    public void onFinishLoadingFrame(FinishLoadingEvent event) {
    }

    @Override
    public void onFailLoadingFrame(FailLoadingEvent event) {
    }

    /**
     * Both document loaded callbacks are empty as well; a subclass overrides whichever one it
     * needs.
     */
    @Override
    public void onDocumentLoadedInFrame(FrameLoadEvent event) {
    }

    @Override
    public void onDocumentLoadedInMainFrame(LoadEvent event) {
    }
}

package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

/**
 * A frame's provisional load has been committed: the frame now shows the new URL.
 */
public final class ProvisionalLoadingEvent extends FrameLoadEvent {
    private final String url;

    public ProvisionalLoadingEvent(Browser browser, long frameId, boolean mainFrame, String url) {
        super(browser, frameId, mainFrame);
        this.url = url;
    }

    /**
     * Returned as passed to the constructor; it is the URL the frame now shows.
     */
    public String getURL() {
        return url;
    }
}

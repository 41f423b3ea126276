package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

/**
 * A frame has started loading a URL.
 */
public final class StartLoadingEvent extends FrameLoadEvent {
    private final long parentFrameId;
    private final String validatedURL;
    private final boolean errorPage;

    /**
     * frameId and parentFrameId are adjacent longs, so swapping them still compiles; mainFrame
     * follows them here, not frameId as in the superclass.
     */
    public StartLoadingEvent(Browser browser, long frameId, long parentFrameId, boolean mainFrame,
                             String validatedURL, boolean errorPage) {
        super(browser, frameId, mainFrame);
        this.parentFrameId = parentFrameId;
        this.validatedURL = validatedURL;
        this.errorPage = errorPage;
    }

    public long getParentFrameId() {
        return parentFrameId;
    }

    public String getValidatedURL() {
        return validatedURL;
    }

    /**
     * Returns {@code true} when the page being loaded is an error page.
     */
    public boolean isErrorPage() {
        return errorPage;
    }
}

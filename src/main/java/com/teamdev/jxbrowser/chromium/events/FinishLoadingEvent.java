/*
 * Signals that one frame finished loading, adding the validated URL to the frame id and main frame
 * flag of FrameLoadEvent.
 */
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

/**
 * A frame has finished loading.
 */
public final class FinishLoadingEvent extends FrameLoadEvent {
    private final String validatedURL;

    public FinishLoadingEvent(Browser browser, long frameId, boolean mainFrame, String validatedURL) {
        super(browser, frameId, mainFrame);
        this.validatedURL = validatedURL;
    }

    public String getValidatedURL() {
        return validatedURL;
    }
}

/*
 * Carries a failed frame load. Besides the frame id and main frame flag kept by FrameLoadEvent, it
 * holds the validated URL, the NetError and its description.
 */
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

/**
 * A frame has failed to load: the network error and its description.
 */
public final class FailLoadingEvent extends FrameLoadEvent {
    private final String validatedURL;
    private final NetError errorCode;
    private final String errorDescription;

    /**
     * No argument is checked, so null values are stored and returned as given.
     */
    public FailLoadingEvent(Browser browser, long frameId, boolean mainFrame, String validatedURL,
                            NetError errorCode, String errorDescription) {
        super(browser, frameId, mainFrame);
        this.validatedURL = validatedURL;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public String getValidatedURL() {
        return validatedURL;
    }

    public NetError getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}

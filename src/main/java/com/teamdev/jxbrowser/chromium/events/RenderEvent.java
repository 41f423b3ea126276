package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.TerminationStatus;

import java.util.EventObject;

/**
 * Tells that the render process of a browser was created or has gone; when it has gone, the
 * event holds its exit code and how it ended.
 */
public final class RenderEvent extends EventObject {
    private final int errorCode;
    private final TerminationStatus terminationStatus;

    /**
     * For onRenderCreated there is no exit yet, so errorCode is 0 and terminationStatus is null.
     */
    public RenderEvent(Browser browser) {
        this(browser, 0, null);
    }

    public RenderEvent(Browser browser, int errorCode, TerminationStatus terminationStatus) {
        super(browser);
        this.errorCode = errorCode;
        this.terminationStatus = terminationStatus;
    }

    public Browser getBrowser() {
        return (Browser) getSource();
    }

    /**
     * Meaningful only for a gone render process; it is 0 for a created one.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns how the render process ended, or {@code null} for a created one.
     */
    public TerminationStatus getTerminationStatus() {
        return terminationStatus;
    }
}

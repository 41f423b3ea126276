package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

import java.util.EventObject;

/**
 * Tells that a print job has ended, successfully or not.
 */
public final class PrintJobEvent extends EventObject {
    private final boolean success;

    public PrintJobEvent(Browser browser, boolean success) {
        super(browser);
        this.success = success;
    }

    public Browser getBrowser() {
        return (Browser) getSource();
    }

    /**
     * false when the job ended without success; the event is sent in both cases.
     */
    public boolean isSuccess() {
        return success;
    }
}

package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

import java.util.EventObject;

/**
 * Tells that the status text of a browser has changed, e.g. the URL of a link under the pointer.
 */
public final class StatusEvent extends EventObject {
    private final String text;

    public StatusEvent(Browser browser, String text) {
        super(browser);
        this.text = text;
    }

    public Browser getBrowser() {
        return (Browser) getSource();
    }

    /**
     * Returned as passed in; no null or empty check is made.
     */
    public String getText() {
        return text;
    }
}

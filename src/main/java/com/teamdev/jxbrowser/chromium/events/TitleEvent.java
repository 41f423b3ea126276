package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

import java.util.EventObject;

/**
 * Tells that the title of the page in a browser has changed.
 */
public final class TitleEvent extends EventObject {
    private final String title;

    public TitleEvent(Browser browser, String title) {
        super(browser);
        this.title = title;
    }

    public Browser getBrowser() {
        return (Browser) getSource();
    }

    /**
     * The new title, returned as passed in without a null check.
     */
    public String getTitle() {
        return title;
    }
}

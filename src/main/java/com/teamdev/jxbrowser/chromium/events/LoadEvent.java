package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

import java.util.EventObject;

/**
 * A load event of a browser, e.g. the document of the main frame has been loaded.
 */
public class LoadEvent extends EventObject {

    public LoadEvent(Browser browser) {
        super(browser);
    }

    public Browser getBrowser() {
        // The cast holds because the only constructor takes a Browser as the source.
        return (Browser) getSource();
    }
}

package com.teamdev.jxbrowser.chromium.events;

import java.util.EventListener;

/**
 * Hears when the title of the page in a browser changes.
 */
public interface TitleListener extends EventListener {
    /**
     * Called with each new title of the page in the browser.
     */
    void onTitleChange(TitleEvent event);
}

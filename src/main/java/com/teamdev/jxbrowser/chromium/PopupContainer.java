package com.teamdev.jxbrowser.chromium;

import java.awt.Rectangle;

/**
 * Shows the browser of a popup window.
 */
public interface PopupContainer {
    /**
     * Called with the popup's browser and the bounds the page asked for.
     */
    void insertBrowser(Browser browser, Rectangle initialBounds);
}

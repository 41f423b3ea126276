package com.teamdev.jxbrowser.chromium;

/**
 * Decides what happens when a page opens a popup window.
 */
public interface PopupHandler {
    /**
     * Returns the container for the popup's browser, or null to block the popup.
     */
    PopupContainer handlePopup(PopupParams params);
}

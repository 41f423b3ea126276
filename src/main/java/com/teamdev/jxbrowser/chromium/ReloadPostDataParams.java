package com.teamdev.jxbrowser.chromium;

/**
 * Describes a reload that would send form data again.
 */
public final class ReloadPostDataParams {
    /**
     * The browser whose reload would send the form data again.
     */
    private final Browser browser;

    public ReloadPostDataParams(Browser browser) {
        this.browser = browser;
    }

    public Browser getBrowser() {
        return browser;
    }
}

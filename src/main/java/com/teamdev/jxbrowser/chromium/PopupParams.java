package com.teamdev.jxbrowser.chromium;

/**
 * Describes a popup window a page wants to open.
 */
public final class PopupParams {
    private final Browser browser;
    private final String frameName;
    private final String url;

    /**
     * The values are stored as given without any check.
     */
    public PopupParams(Browser browser, String frameName, String url) {
        this.browser = browser;
        this.frameName = frameName;
        this.url = url;
    }

    /**
     * Returns the browser whose page opens the popup.
     */
    public Browser getBrowser() {
        return browser;
    }

    public String getFrameName() {
        return frameName;
    }

    public String getURL() {
        return url;
    }

    /**
     * The browser is left out, so only the frame name and URL are printed.
     */
    @Override
    public String toString() {
        return "PopupParams{" +
                "frameName='" + frameName + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}

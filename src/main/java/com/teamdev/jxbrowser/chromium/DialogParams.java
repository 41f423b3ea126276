package com.teamdev.jxbrowser.chromium;

/**
 * The parameters of an 'alert' or 'confirm' dialog: the browser, the URL of the page that asked
 * for it and its message.
 */
public class DialogParams {
    private final Browser browser;
    private final String url;
    private final String message;

    /**
     * Stored as passed. A null url or message prints as "null" in toString.
     */
    public DialogParams(Browser browser, String url, String message) {
        this.browser = browser;
        this.url = url;
        this.message = message;
    }

    public Browser getBrowser() {
        return browser;
    }

    public String getURL() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Leaves out the browser, so the text shows only what the page gave: its URL and its message.
     */
    @Override
    public String toString() {
        return "DialogParams{" +
                "url='" + url + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}

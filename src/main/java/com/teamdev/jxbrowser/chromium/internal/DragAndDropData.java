/*
 * Holds the six strings of one drag in final fields set once by the constructor and returned
 * unchanged by the getters; nothing here checks or converts them.
 */
package com.teamdev.jxbrowser.chromium.internal;

/**
 * The data a drag carries. Callers pass "" for absent parts, and the getters hand back what was
 * passed.
 */
public class DragAndDropData {
    private final String url;
    private final String urlTitle;
    private final String text;
    private final String html;
    private final String customData;
    private final String htmlBaseURL;

    /**
     * All six parameters are Strings, so passing them in the wrong order compiles and silently
     * swaps the parts; the order is url, urlTitle, text, html, customData, htmlBaseURL.
     */
    public DragAndDropData(String url, String urlTitle, String text, String html,
                           String customData, String htmlBaseURL) {
        this.url = url;
        this.urlTitle = urlTitle;
        this.text = text;
        this.html = html;
        this.customData = customData;
        this.htmlBaseURL = htmlBaseURL;
    }

    public String getURL() {
        return url;
    }

    public String getURLTitle() {
        return urlTitle;
    }

    public String getText() {
        return text;
    }

    public String getHTML() {
        return html;
    }

    public String getCustomData() {
        return customData;
    }

    public String getHTMLBaseURL() {
        return htmlBaseURL;
    }
}

package com.teamdev.jxbrowser.chromium;

/**
 * How a web page is saved.
 */
public enum SavePageType {
    /**
     * Only the HTML of the page.
     */
    ONLY_HTML(0),
    /**
     * The HTML and the resources of the page.
     */
    COMPLETE_HTML(1),
    /**
     * One MHTML file.
     */
    MHTML(2);

    /**
     * The numeric code of the save type, read through getValue; the constants use 0 to 2.
     */
    private final int value;

    SavePageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

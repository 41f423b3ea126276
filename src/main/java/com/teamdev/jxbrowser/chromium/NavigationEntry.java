/*
 * Immutable record of one history entry: URL, title, timestamp, page kind, HTTP status and the URL
 * first requested. PageType.valueOf(int) turns the page kind's integer code into a constant, and
 * toString lists every field for debugging.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * One entry of the browsing history.
 */
public final class NavigationEntry {
    private final String url;
    private final String title;
    /**
     * Stored and returned as given; the class applies no unit or time zone to it.
     */
    private final long timestamp;
    private final PageType pageType;
    private final int httpStatusCode;
    private final String originalRequestURL;

    public NavigationEntry(String url, String title, long timestamp, PageType pageType,
                           int httpStatusCode, String originalRequestURL) {
        this.url = url;
        this.title = title;
        this.timestamp = timestamp;
        this.pageType = pageType;
        this.httpStatusCode = httpStatusCode;
        this.originalRequestURL = originalRequestURL;
    }

    public String getURL() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public PageType getPageType() {
        return pageType;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getOriginalRequestURL() {
        return originalRequestURL;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so an empty title shows as title='' while
        // timestamp, pageType and httpStatusCode print bare.
        return "NavigationEntry{" +
                "url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", timestamp=" + timestamp +
                ", pageType=" + pageType +
                ", httpStatusCode=" + httpStatusCode +
                ", originalRequestURL='" + originalRequestURL + '\'' +
                '}';
    }

    /**
     * Whether the entry shows a normal page, an error page or an interstitial page.
     */
    public enum PageType {
        NORMAL(0),
        ERROR(1),
        INTERSTITIAL(2);

        private final int value;

        PageType(int value) {
            this.value = value;
        }

        /**
         * Linear scan by code: valueOf(2) returns INTERSTITIAL, and any code other than 0, 1 or 2
         * throws IllegalArgumentException rather than yielding null.
         */
        public static PageType valueOf(int value) {
            for (PageType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }
}

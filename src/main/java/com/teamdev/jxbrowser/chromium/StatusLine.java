/*
 * Holds an HTTP status line as its full text, numeric code and reason phrase, all set once in the
 * constructor.
 */
package com.teamdev.jxbrowser.chromium;

public final class StatusLine {
    private final String statusText;
    private final int statusCode;
    private final String reasonPhrase;

    public StatusLine(String statusLine, int statusCode, String reasonPhrase) {
        this.statusText = statusLine;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final String getReasonPhrase() {
        return reasonPhrase;
    }

    /**
     * Returns the whole line text as it was given, not one rebuilt from code and phrase.
     */
    @Override
    public final String toString() {
        return statusText;
    }
}

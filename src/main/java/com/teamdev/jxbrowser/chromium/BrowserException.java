package com.teamdev.jxbrowser.chromium;

/**
 * Thrown when a browser operation fails, e.g. a page isn't loaded in time.
 */
public class BrowserException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public BrowserException(String message) {
        super(message);
    }
}

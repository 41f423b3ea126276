package com.teamdev.jxbrowser.chromium.internal;

/**
 * Thrown when the Chromium binaries cannot be extracted.
 */
public class ChromiumExtractorException extends RuntimeException {

    /**
     * Unchecked, so callers are not forced to catch it; the cause keeps the underlying failure.
     */
    public ChromiumExtractorException(String message, Throwable cause) {
        super(message, cause);
    }
}

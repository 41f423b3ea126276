package com.teamdev.jxbrowser.chromium.internal;

/**
 * Thrown when the operating system or the Java version is not supported.
 */
public class EnvironmentException extends RuntimeException {

    /**
     * Unchecked and without a cause; the message alone explains the failure.
     */
    public EnvironmentException(String message) {
        super(message);
    }
}

package com.teamdev.jxbrowser.chromium;

/**
 * A cookie; times are in microseconds, and an expiration time of 0 marks a session cookie.
 */
public interface Cookie {
    String getName();

    String getValue();

    String getDomain();

    String getPath();

    long getCreationTime();

    long getExpirationTime();

    boolean isSecure();

    boolean isHTTPOnly();

    /**
     * True for the cookies whose getExpirationTime() is 0, as the rule above says.
     */
    boolean isSession();
}

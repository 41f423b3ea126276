package com.teamdev.jxbrowser.chromium;

import java.util.List;

/**
 * Reads, sets and deletes the cookies of a browser.
 */
public interface CookieStorage {
    List<Cookie> getAllCookies();

    List<Cookie> getAllCookies(String url);

    boolean delete(Cookie cookie);

    /**
     * Deletes all cookies and returns how many were deleted.
     */
    int deleteAll();

    /**
     * The expiration is in microseconds, like Cookie's times. The result tells whether the cookie
     * was set.
     */
    boolean setCookie(String url, String name, String value, String domain, String path,
                      long expirationTimeInMicroseconds, boolean secure, boolean httpOnly);

    /**
     * Takes no expiration time, so the cookie is a session cookie.
     */
    boolean setSessionCookie(String url, String name, String value, String domain, String path,
                             boolean secure, boolean httpOnly);

    /**
     * Writes the cookies to the cookie store on disk.
     */
    void save();
}

package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.Cookie;

/**
 * This class is the default implementation of {@code Cookie} interface.
 *
 */
public class CookieImpl implements Cookie {
    private final String name;
    private final String value;
    private final String domain;
    private final String path;
    private final long creationTime;
    private final long expirationTime;
    private final boolean secure;
    private final boolean httpOnly;
    /**
     * Derived from expirationTime in the constructor, not passed in.
     */
    private final boolean session;

    /**
     * Creates new instance of {@code Cookie} interface.
     *
     * @param creationTime   the value of "creation" field
     * @param expirationTime the value of "expires" field
     * @param name           the name of the cookie
     * @param value          the value of the cookie
     * @param domain         the domain attribute of the cookie
     * @param path           the path attribute of the cookie
     * @param secure         the value of the cookie "Secure" flag
     * @param httpOnly       the value of the cookie "HTTPOnly" flag
     * @return the new cookie
     */
    public static Cookie create(String name,
                                String value,
                                String domain,
                                String path,
                                long creationTime,
                                long expirationTime,
                                boolean secure,
                                boolean httpOnly) {
        // Domain is not validated and may be null or empty. Name and value may be empty but not
        // null.
        if (name == null) {
            throw new IllegalArgumentException("The name parameter cannot be null.");
        }
        if (value == null) {
            throw new IllegalArgumentException("The value parameter cannot be null.");
        }
        // Path must be non-empty, unlike name and value.
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("The path parameter cannot be null or empty string.");
        }
        // Times are microseconds and must be non-negative. An expiration of 0 makes the cookie a
        // session cookie.
        if (creationTime < 0) {
            throw new IllegalArgumentException("The creationTimeInMicroseconds parameter cannot "
                                                       + "be negative.");
        }
        if (expirationTime < 0) {
            throw new IllegalArgumentException("The expirationTimeInMicroseconds parameter cannot "
                                                       + "be negative.");
        }
        return new CookieImpl(name,
                              value,
                              domain,
                              path,
                              creationTime,
                              expirationTime,
                              secure,
                              httpOnly);
    }

    /**
     * Private so every instance passes the checks in create().
     */
    private CookieImpl(String name,
                       String value,
                       String domain,
                       String path,
                       long creationTime,
                       long expirationTime,
                       boolean secure,
                       boolean httpOnly
    ) {
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.path = path;
        this.creationTime = creationTime;
        this.expirationTime = expirationTime;
        this.secure = secure;
        this.httpOnly = httpOnly;
        // 0 is the session marker. setSessionCookie sends 0 for the same reason.
        this.session = expirationTime == 0;
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public long getExpirationTime() {
        return expirationTime;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    @Override
    public boolean isHTTPOnly() {
        return httpOnly;
    }

    @Override
    public boolean isSession() {
        return session;
    }

    @Override
    public String toString() {
        return "CookieImpl{"
                + "name='" + name + '\'' + ", "
                + "value='" + value + '\'' + ", "
                + "domain='" + domain + '\'' + ", "
                + "path='" + path + '\'' + ", "
                + "creationTime=" + creationTime + ", "
                + "expirationTime=" + expirationTime + ", "
                + "secure=" + secure + ", "
                + "httpOnly=" + httpOnly + ", "
                + "session=" + session
                + '}';
    }
}

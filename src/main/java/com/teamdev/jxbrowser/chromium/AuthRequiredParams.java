/*
 * Holds the details of one authentication challenge: URL, host, port, scheme, realm and whether it
 * came from a proxy. The caller answers the challenge by filling in a username and password, which
 * are the only mutable fields. The challenge details are final and set once in the constructor.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * Parameters of an authentication request. The username and password
 * can be set to answer the request.
 */
public final class AuthRequiredParams {
    private final int port;
    private final String url;
    private final String host;
    private final String scheme;
    private final String realm;
    private final boolean proxy;
    /**
     * Both credentials stay null until a setter is called, so a reader of an unanswered request
     * gets null, not an empty string.
     */
    private String username;
    private String password;

    /**
     * The argument order differs from the field order: the port comes third, after url and host,
     * and the proxy flag comes before scheme and realm.
     */
    public AuthRequiredParams(String url, String host, int port, boolean proxy, String scheme, String realm) {
        this.port = port;
        this.host = host;
        this.url = url;
        this.proxy = proxy;
        this.scheme = scheme;
        this.realm = realm;
    }

    public final int getPort() {
        return port;
    }

    public final String getHost() {
        return host;
    }

    public final String getURL() {
        return url;
    }

    public final boolean isProxy() {
        return proxy;
    }

    public final String getScheme() {
        return scheme;
    }

    public final String getRealm() {
        return realm;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getUsername() {
        return username;
    }

    public final String getPassword() {
        return password;
    }

    @Override
    public final String toString() {
        return "AuthRequiredParams{" +
                "port=" + port +
                ", url='" + url + '\'' +
                ", host='" + host + '\'' +
                ", scheme='" + scheme + '\'' +
                ", realm='" + realm + '\'' +
                ", isProxy=" + proxy +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}

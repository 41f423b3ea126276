package com.teamdev.jxbrowser.chromium;

/**
 * Values for setting a proxy to be used when establishing an HTTP or HTTPS connection to
 * the server.
 */
public enum ProxyType {
    /**
     * No proxy server should be used.
     */
    DIRECT(2),
    /**
     * HTTP proxy server.
     */
    HTTP(4),
    /**
     * SOCKS4 proxy server.
     */
    SOCKS4(8),
    /**
     * SOCKS5 proxy server.
     */
    SOCKS5(16),
    /**
     * HTTPS proxy server.
     */
    HTTPS(32),
    /**
     * QUIC proxy server.
     */
    QUIC(64);

    /**
     * The values are distinct powers of two, from 2 to 64; 1 is not used.
     */
    private final int value;

    ProxyType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Returns null, not an exception, for a value that matches no constant, for example 1 or 6, so
     * callers must check for null.
     */
    public static ProxyType from(int type) {
        for (ProxyType proxyType : values()) {
            if (proxyType.getValue() == type) {
                return proxyType;
            }
        }
        return null;
    }
}

package com.teamdev.jxbrowser.chromium;

/**
 * A host name and a port, e.g. of a server that asks for a client certificate or of a proxy.
 */
public final class HostPortPair {
    private final String host;
    private final int port;

    public HostPortPair(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Parses "host:port"; the port follows the last colon.
     */
    public static HostPortPair fromString(String hostPort) {
        // Uses the last colon, so an IPv6 host keeps its own colons: "::1:8080" gives "::1" and
        // 8080. Input with no colon throws StringIndexOutOfBoundsException.
        int index = hostPort.lastIndexOf(':');
        return new HostPortPair(hostPort.substring(0, index),
                Integer.parseInt(hostPort.substring(index + 1)));
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}

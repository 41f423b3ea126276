package com.teamdev.jxbrowser.chromium;

/**
 * How a browser context reaches the network: directly, through a proxy it detects, through a
 * proxy auto-config (PAC) script, or through the proxies given by rules.
 */
public final class ProxyConfig {
    private final Type type;
    private final String proxyRules;
    private final String proxyBypassRules;
    private final String proxyAutoConfigURL;

    /**
     * Private, so instances come only from the four factories and the type always matches which
     * fields are filled.
     */
    private ProxyConfig(Type type, String proxyRules, String proxyBypassRules, String proxyAutoConfigURL) {
        this.type = type;
        this.proxyRules = proxyRules;
        this.proxyBypassRules = proxyBypassRules;
        this.proxyAutoConfigURL = proxyAutoConfigURL;
    }

    /**
     * No proxy is used.
     */
    public static ProxyConfig direct() {
        // Every factory sets the fields its type does not use to empty strings, never to null.
        return new ProxyConfig(Type.DIRECT, "", "", "");
    }

    /**
     * The proxy settings are detected automatically.
     */
    public static ProxyConfig autoDetect() {
        return new ProxyConfig(Type.AUTO_DETECT, "", "", "");
    }

    /**
     * The PAC script at the given URL chooses the proxy.
     */
    public static ProxyConfig url(String proxyAutoConfigURL) {
        // Only the PAC URL is set here; the rules and the bypass rules stay empty.
        return new ProxyConfig(Type.URL, "", "", proxyAutoConfigURL);
    }

    /**
     * Proxy rules such as "http=foopy:80;ftp=foopy2" and the hosts that bypass them, such as
     * "127.0.0.1,*.example.com".
     */
    public static ProxyConfig custom(String proxyRules, String proxyBypassRules) {
        // Neither string is checked: null or malformed rules are stored as given.
        return new ProxyConfig(Type.CUSTOM, proxyRules, proxyBypassRules, "");
    }

    public Type getType() {
        return type;
    }

    public String getProxyRules() {
        return proxyRules;
    }

    public String getProxyBypassRules() {
        return proxyBypassRules;
    }

    public String getProxyAutoConfigURL() {
        return proxyAutoConfigURL;
    }

    @Override
    public String toString() {
        return "ProxyConfig{" +
                "type=" + type +
                ", proxyRules='" + proxyRules + '\'' +
                ", proxyBypassRules='" + proxyBypassRules + '\'' +
                ", proxyAutoConfigURL='" + proxyAutoConfigURL + '\'' +
                '}';
    }

    /**
     * The kinds of proxy configuration; the value is the proxy type code sent to Chromium.
     */
    public enum Type {
        /**
         * These numbers are the codes sent to Chromium, so editing a value changes what Chromium
         * receives.
         */
        DIRECT(0),
        AUTO_DETECT(1),
        URL(2),
        CUSTOM(3);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

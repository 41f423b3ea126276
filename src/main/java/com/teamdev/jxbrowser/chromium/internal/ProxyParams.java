/*
 * Turns a ProxyConfig into four plain values, the type as an int and three strings, taken once
 * when from is called; the private constructor leaves from as the only way to build one.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.ProxyConfig;

/**
 * The proxy settings of a browser context in the form CreateBrowserMessage carries them.
 */
public final class ProxyParams {
    private final int proxyType;
    private final String proxyRules;
    private final String proxyBypassRules;
    private final String proxyAutoConfigURL;

    private ProxyParams(int proxyType, String proxyRules, String proxyBypassRules,
                        String proxyAutoConfigURL) {
        this.proxyType = proxyType;
        this.proxyRules = proxyRules;
        this.proxyBypassRules = proxyBypassRules;
        this.proxyAutoConfigURL = proxyAutoConfigURL;
    }

    /**
     * The proxy type enum is reduced to its getValue int here, so the message carries a number
     * rather than the enum; a null config throws NullPointerException.
     */
    public static ProxyParams from(ProxyConfig config) {
        return new ProxyParams(config.getType().getValue(), config.getProxyRules(),
                config.getProxyBypassRules(), config.getProxyAutoConfigURL());
    }

    public int getProxyType() {
        return proxyType;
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
}

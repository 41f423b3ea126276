package com.teamdev.jxbrowser.chromium;

import java.io.File;

/**
 * The settings of a {@link BrowserContext}: its data directory (the cache and memory directories
 * are the "Cache" and "Memory" folders in it), accept language and proxy configuration.
 */
public final class BrowserContextParams {
    private final String dataDir;
    private final String acceptLanguage;
    private ProxyConfig proxyConfig;

    /**
     * Uses the default accept language from BrowserPreferences, and starts with a direct proxy
     * connection like the other constructor.
     */
    public BrowserContextParams(String dataDir) {
        this(dataDir, BrowserPreferences.getDefaultAcceptLanguage());
    }

    public BrowserContextParams(String dataDir, String acceptLanguage) {
        this.dataDir = dataDir;
        this.acceptLanguage = acceptLanguage;
        // Never null after construction, but setProxyConfig stores whatever it is given.
        this.proxyConfig = ProxyConfig.direct();
    }

    public String getDataDir() {
        return dataDir;
    }

    public String getCacheDir() {
        // Built from dataDir on each call, and not created on disk. For example, "/tmp/ctx" gives
        // "/tmp/ctx/Cache" where the separator is '/'.
        return dataDir + File.separator + "Cache";
    }

    public String getMemoryDir() {
        return dataDir + File.separator + "Memory";
    }

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    /**
     * Returns the proxy configuration; a direct connection unless another one was set.
     */
    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    public void setProxyConfig(ProxyConfig proxyConfig) {
        this.proxyConfig = proxyConfig;
    }
}

package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.BrowserContextIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.FileUtil;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;

/**
 * {@link BrowserContext} - holds the data, cache and memory directories, the accept language,
 * the proxy configuration and the services of a browser context. It is possible to
 * have more than one browser-context at the same time.
 */
public final class BrowserContext {

    /**
     * The default context uses id -1 and is created during class initialisation; this creates its
     * directories under the default data dir.
     */
    private static final BrowserContext defaultInstance =
            new BrowserContext(new BrowserContextParams(BrowserPreferences.getDefaultDataDir()), -1);
    private final int identifier;
    private final IPC ipc;
    private final String dataDir;
    private final String cacheDir;
    private final String memoryDir;
    private final String acceptLanguage;
    private final ProxyConfig proxyConfig;
    private final ZoomService zoomService;
    private final NetworkService networkService;
    private final SpellCheckerService spellCheckerService;

    /**
     * Gets shared default {@link BrowserContext} instance.
     * <p/>The default instance uses the default data dir
     * (see {@link BrowserPreferences#getDefaultDataDir()}).
     *
     * @return shared default browser-context instance
     */
    public static BrowserContext defaultContext() {
        return defaultInstance;
    }

    /**
     * Creates new {@link BrowserContext} instance with {@code params} parameters defined.
     *
     * @param params BrowserContext parameters
     */
    public BrowserContext(BrowserContextParams params) {
        // Public contexts get a generated id, which keeps them distinct from the default context's
        // -1.
        this(params, BrowserContextIDGenerator.generate());
    }

    private BrowserContext(BrowserContextParams params, int identifier) {
        this(params, identifier, IPC.getDefault());
    }

    private BrowserContext(BrowserContextParams params, int identifier, IPC ipc) {
        // A null params value is rejected before any service is created or any directory is
        // touched.
        if (params == null) {
            throw new IllegalArgumentException("The params parameter cannot be null.");
        }
        this.identifier = identifier;
        this.ipc = ipc;
        this.dataDir = params.getDataDir();
        this.cacheDir = params.getCacheDir();
        this.memoryDir = params.getMemoryDir();
        this.acceptLanguage = params.getAcceptLanguage();
        this.proxyConfig = params.getProxyConfig();
        // All three services share this context's id and IPC, so they address the same browser
        // context.
        this.zoomService = new ZoomService(identifier, ipc);
        this.networkService = new NetworkService(identifier, ipc);
        this.spellCheckerService = new SpellCheckerService(identifier, ipc);
        // The data and cache directories are created eagerly; the memory directory is created only
        // on non-Windows systems.
        FileUtil.createDirs(this.dataDir);
        FileUtil.createDirs(this.cacheDir);
        if (!Environment.isWindows()) {
            FileUtil.createDirs(this.memoryDir);
        }
    }

    /**
     * Gets the browser-data directory path.
     *
     * @return the path to browser-context data directory
     */
    public final String getDataDir() {
        return dataDir;
    }

    /**
     * Gets the browser-data cache directory path.
     *
     * @return the path to cache directory
     */
    public final String getCacheDir() {
        return cacheDir;
    }

    /**
     * Gets the browser-data memory directory path.
     *
     * @return the path to memory directory
     */
    public final String getMemoryDir() {
        return memoryDir;
    }

    /**
     * Gets the accept language.
     *
     * @return the accept language
     */
    public final String getAcceptLanguage() {
        return acceptLanguage;
    }

    /**
     * Returns currently set proxy configuration.
     *
     * @return proxy configuration currently used
     *
     * @see ProxyConfig
     */
    public final ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    /**
     * Returns the currently used network service.
     *
     * @return network service
     */
    public final NetworkService getNetworkService() {
        return networkService;
    }

    /**
     * Returns the currently used zoom service.
     *
     * @return zoom service
     */
    public final ZoomService getZoomService() {
        return zoomService;
    }

    /**
     * Returns the currently used spell checker service.
     *
     * @return spell checker service
     */
    public final SpellCheckerService getSpellCheckerService() {
        return spellCheckerService;
    }

    public final int getIdentifier() {
        return identifier;
    }

    final IPC getIpc() {
        return ipc;
    }
}

/*
 * Bundles the settings for creating a browser: channel and context ids, cache, memory and data
 * directories, a locale, a proxy type with its rules, bypass rules and auto-config URL, a default
 * zoom level and an off-screen flag. The long constructor copies its twelve arguments into the
 * twelve fields in the order they are declared, and each field has a matching getter. The uid-only
 * constructor leaves the ints at 0, the strings null, the zoom at 0.0 and the flag false.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class CreateBrowserMessage extends DataMessage {

    @MessageField
    private int channelId;

    @MessageField
    private int contextId;

    @MessageField
    private String cacheDir;

    @MessageField
    private String memoryDir;

    @MessageField
    private String dataDir;

    @MessageField
    private String currentLocale;

    /**
     * This int code is stored exactly as given, and its value is not checked here.
     */
    @MessageField
    private int proxyType;

    /**
     * The proxy strings are kept as passed, and none of them is parsed, trimmed or checked for
     * null here.
     */
    @MessageField
    private String proxyRules;

    @MessageField
    private String proxyBypassRules;

    @MessageField
    private String proxyAutoConfigURL;

    /**
     * This double is kept as given, so it is 0.0 when only the uid is passed.
     */
    @MessageField
    private double defaultZoomLevel;

    @MessageField
    private boolean isOffScreenMode;

    public CreateBrowserMessage(final int uid) {
        super(uid);
    }

    /**
     * The parameters follow the field order. Swapping two String arguments, such as cacheDir and
     * dataDir, still compiles because they share a type, so such a mix-up shows only when the
     * values are used.
     */
    public CreateBrowserMessage(final int uid,
                                final int channelId,
                                final int contextId,
                                final String cacheDir,
                                final String memoryDir,
                                final String dataDir,
                                final String currentLocale,
                                final int proxyType,
                                final String proxyRules,
                                final String proxyBypassRules,
                                final String proxyAutoConfigURL,
                                final double defaultZoomLevel,
                                final boolean isOffScreenMode) {
        super(uid);
        this.channelId = channelId;
        this.contextId = contextId;
        this.cacheDir = cacheDir;
        this.memoryDir = memoryDir;
        this.dataDir = dataDir;
        this.currentLocale = currentLocale;
        this.proxyType = proxyType;
        this.proxyRules = proxyRules;
        this.proxyBypassRules = proxyBypassRules;
        this.proxyAutoConfigURL = proxyAutoConfigURL;
        this.defaultZoomLevel = defaultZoomLevel;
        this.isOffScreenMode = isOffScreenMode;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getContextId() {
        return contextId;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getMemoryDir() {
        return memoryDir;
    }

    public String getDataDir() {
        return dataDir;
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

    /**
     * This getter comes after the proxy getters, although currentLocale comes before proxyType in
     * both the fields and the constructor.
     */
    public String getCurrentLocale() {
        return currentLocale;
    }

    public double getDefaultZoomLevel() {
        return defaultZoomLevel;
    }

    public boolean isOffScreenMode() {
        return isOffScreenMode;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order, quotes the String values, and appends a null
        // String as the text null.
        final StringBuilder sb = new StringBuilder();
        sb.append("CreateBrowserMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", channelId=").append(channelId);
        sb.append(", contextId=").append(contextId);
        sb.append(", cacheDir='").append(cacheDir).append('\'');
        sb.append(", memoryDir='").append(memoryDir).append('\'');
        sb.append(", dataDir='").append(dataDir).append('\'');
        sb.append(", currentLocale='").append(currentLocale).append('\'');
        sb.append(", proxyType=").append(proxyType);
        sb.append(", proxyRules='").append(proxyRules).append('\'');
        sb.append(", proxyBypassRules='").append(proxyBypassRules).append('\'');
        sb.append(", proxyAutoConfigURL='").append(proxyAutoConfigURL).append('\'');
        sb.append(", defaultZoomLevel=").append(defaultZoomLevel);
        sb.append(", isOffScreenMode=").append(isOffScreenMode);
        sb.append('}');
        return sb.toString();
    }
}

/*
 * Bundles a browser's web preference settings into a DataMessage tagged with a uid: one default
 * encoding string and fourteen boolean switches, each held in a field marked with @MessageField.
 * Values enter only through a constructor, either one by one or copied from a BrowserPreferences
 * object, and are read back through getters. The class has no setters, so a message's settings
 * stay fixed after construction.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;

public class UpdateWebPreferencesMessage extends DataMessage {
    /**
     * The only non-boolean setting. It stays null when the uid-only constructor is used, and every
     * boolean below then stays false.
     */
    @MessageField
    private String defaultEncoding;
    @MessageField
    private boolean javaScriptEnabled;
    @MessageField
    private boolean javaScriptCanOpenWindowsAutomatically;
    @MessageField
    private boolean loadsImagesAutomatically;
    @MessageField
    private boolean imagesEnabled;
    @MessageField
    private boolean pluginsEnabled;
    @MessageField
    private boolean allowScriptsToCloseWindows;
    @MessageField
    private boolean javaScriptCanAccessClipboard;
    @MessageField
    private boolean localStorageEnabled;
    @MessageField
    private boolean databasesEnabled;
    @MessageField
    private boolean webAudioEnabled;
    @MessageField
    private boolean applicationCacheEnabled;
    @MessageField
    private boolean allowDisplayingInsecureContent;
    @MessageField
    private boolean allowRunningInsecureContent;
    /**
     * Last of the fourteen boolean settings; both full constructors assign the fields in this same
     * declaration order.
     */
    @MessageField
    private boolean unifiedTextcheckerEnabled;

    /**
     * Leaves every setting at its Java default, so a message built here returns null from
     * getDefaultEncoding and false from every boolean getter.
     */
    public UpdateWebPreferencesMessage(int uid) {
        super(uid);
    }

    /**
     * Takes the encoding, then the fourteen booleans in field order. Because the booleans share
     * one type, swapping two arguments compiles without error and silently sends the wrong
     * setting, so callers must match this order exactly.
     */
    public UpdateWebPreferencesMessage(int uid, String defaultEncoding, boolean javaScriptEnabled,
                                       boolean javaScriptCanOpenWindowsAutomatically,
                                       boolean loadsImagesAutomatically, boolean imagesEnabled,
                                       boolean pluginsEnabled, boolean allowScriptsToCloseWindows,
                                       boolean javaScriptCanAccessClipboard,
                                       boolean localStorageEnabled, boolean databasesEnabled,
                                       boolean webAudioEnabled, boolean applicationCacheEnabled,
                                       boolean allowDisplayingInsecureContent,
                                       boolean allowRunningInsecureContent,
                                       boolean unifiedTextcheckerEnabled) {
        super(uid);
        this.defaultEncoding = defaultEncoding;
        this.javaScriptEnabled = javaScriptEnabled;
        this.javaScriptCanOpenWindowsAutomatically = javaScriptCanOpenWindowsAutomatically;
        this.loadsImagesAutomatically = loadsImagesAutomatically;
        this.imagesEnabled = imagesEnabled;
        this.pluginsEnabled = pluginsEnabled;
        this.allowScriptsToCloseWindows = allowScriptsToCloseWindows;
        this.javaScriptCanAccessClipboard = javaScriptCanAccessClipboard;
        this.localStorageEnabled = localStorageEnabled;
        this.databasesEnabled = databasesEnabled;
        this.webAudioEnabled = webAudioEnabled;
        this.applicationCacheEnabled = applicationCacheEnabled;
        this.allowDisplayingInsecureContent = allowDisplayingInsecureContent;
        this.allowRunningInsecureContent = allowRunningInsecureContent;
        this.unifiedTextcheckerEnabled = unifiedTextcheckerEnabled;
    }

    /**
     * Copies each setting from browserPreferences at call time, so later changes to that object
     * are not seen by this message. A null argument throws NullPointerException at the first
     * getter call.
     */
    public UpdateWebPreferencesMessage(int uid, BrowserPreferences browserPreferences) {
        super(uid);
        // The encoding string is taken as returned, so a null encoding from the preferences passes
        // straight into the message.
        defaultEncoding = browserPreferences.getDefaultEncoding();
        javaScriptEnabled = browserPreferences.isJavaScriptEnabled();
        javaScriptCanOpenWindowsAutomatically = browserPreferences.isJavaScriptCanOpenWindowsAutomatically();
        loadsImagesAutomatically = browserPreferences.isLoadsImagesAutomatically();
        imagesEnabled = browserPreferences.isImagesEnabled();
        pluginsEnabled = browserPreferences.isPluginsEnabled();
        allowScriptsToCloseWindows = browserPreferences.isAllowScriptsToCloseWindows();
        javaScriptCanAccessClipboard = browserPreferences.isJavaScriptCanAccessClipboard();
        localStorageEnabled = browserPreferences.isLocalStorageEnabled();
        databasesEnabled = browserPreferences.isDatabasesEnabled();
        webAudioEnabled = browserPreferences.isWebAudioEnabled();
        applicationCacheEnabled = browserPreferences.isApplicationCacheEnabled();
        allowDisplayingInsecureContent = browserPreferences.isAllowDisplayingInsecureContent();
        allowRunningInsecureContent = browserPreferences.isAllowRunningInsecureContent();
        // Every field declared above is copied here. Adding a new @MessageField setting means
        // extending this constructor, the full constructor and toString together.
        unifiedTextcheckerEnabled = browserPreferences.isUnifiedTextcheckerEnabled();
    }

    /**
     * May return null, either from the uid-only constructor or from a preferences object with no
     * encoding.
     */
    public String getDefaultEncoding() {
        return defaultEncoding;
    }

    /**
     * Getters return the stored values unchanged; none of them consults the BrowserPreferences the
     * message may have been built from.
     */
    public boolean isJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    public boolean isJavaScriptCanOpenWindowsAutomatically() {
        return javaScriptCanOpenWindowsAutomatically;
    }

    public boolean isLoadsImagesAutomatically() {
        return loadsImagesAutomatically;
    }

    public boolean isImagesEnabled() {
        return imagesEnabled;
    }

    public boolean isPluginsEnabled() {
        return pluginsEnabled;
    }

    public boolean isAllowScriptsToCloseWindows() {
        return allowScriptsToCloseWindows;
    }

    public boolean isJavaScriptCanAccessClipboard() {
        return javaScriptCanAccessClipboard;
    }

    public boolean isLocalStorageEnabled() {
        return localStorageEnabled;
    }

    public boolean isDatabasesEnabled() {
        return databasesEnabled;
    }

    public boolean isWebAudioEnabled() {
        return webAudioEnabled;
    }

    public boolean isApplicationCacheEnabled() {
        return applicationCacheEnabled;
    }

    public boolean isAllowDisplayingInsecureContent() {
        return allowDisplayingInsecureContent;
    }

    public boolean isAllowRunningInsecureContent() {
        return allowRunningInsecureContent;
    }

    public boolean isUnifiedTextcheckerEnabled() {
        return unifiedTextcheckerEnabled;
    }

    /**
     * Lists type and uid from the superclass, then every setting in declaration order; a null
     * encoding prints as the text null.
     */
    @Override
    public String toString() {
        // Most settings are read through their getters, but the last one reads the field directly;
        // both give the same value, since the getter just returns the field.
        return "UpdateWebPreferencesMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", defaultEncoding=" + getDefaultEncoding() +
                ", javaScriptEnabled=" + isJavaScriptEnabled() +
                ", javaScriptCanOpenWindowsAutomatically=" + isJavaScriptCanOpenWindowsAutomatically() +
                ", loadsImagesAutomatically=" + isLoadsImagesAutomatically() +
                ", imagesEnabled=" + isImagesEnabled() +
                ", pluginsEnabled=" + isPluginsEnabled() +
                ", allowScriptsToCloseWindows=" + isAllowScriptsToCloseWindows() +
                ", javaScriptCanAccessClipboard=" + isJavaScriptCanAccessClipboard() +
                ", localStorageEnabled=" + isLocalStorageEnabled() +
                ", databasesEnabled=" + isDatabasesEnabled() +
                ", webAudioEnabled=" + isWebAudioEnabled() +
                ", applicationCacheEnabled=" + isApplicationCacheEnabled() +
                ", allowDisplayingInsecureContent=" + isAllowDisplayingInsecureContent() +
                ", allowRunningInsecureContent=" + isAllowRunningInsecureContent() +
                ", unifiedTextcheckerEnabled=" + unifiedTextcheckerEnabled +
                '}';
    }
}

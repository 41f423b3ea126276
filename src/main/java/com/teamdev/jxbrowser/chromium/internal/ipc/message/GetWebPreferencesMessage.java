/*
 * Carries the set of web preferences for one browser as a flat message: a text encoding plus
 * fourteen boolean switches. A message is built either from a uid alone, which leaves every value
 * at its Java default, or from a uid with all fifteen values in a fixed parameter order. The
 * getters read the stored values back one at a time, and toString renders them for logging.
 * getPreferences copies all of them into a new BrowserPreferences object, so callers can work with
 * that type instead of the message.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;

/**
 * The GetWebPreferencesMessage serves for getting web preferences.
 */
public class GetWebPreferencesMessage extends DataMessage {

    @MessageField
    private String defaultEncoding;
    @MessageField
    private boolean javascriptEnabled;
    @MessageField
    private boolean javascriptCanOpenWindowsAutomatically;
    @MessageField
    private boolean loadsImagesAutomatically;
    @MessageField
    private boolean imagesEnabled;
    @MessageField
    private boolean pluginsEnabled;
    @MessageField
    private boolean allowScriptsToCloseWindows;
    @MessageField
    private boolean javascriptCanAccessClipboard;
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
    @MessageField
    private boolean unifiedTextcheckerEnabled;

    /**
     * With only a uid, defaultEncoding stays null and every flag stays false until the fields are
     * assigned some other way. Calling getPreferences on such an instance passes a null encoding
     * and fourteen false flags to the BrowserPreferences setters.
     */
    public GetWebPreferencesMessage(int uid) {
        super(uid);
    }

    /**
     * Every parameter after the encoding is a boolean, so swapping two arguments still compiles.
     * For example, passing imagesEnabled where loadsImagesAutomatically is expected simply
     * exchanges the two switches. When adding a preference, check the order against the field list
     * and getPreferences.
     */
    public GetWebPreferencesMessage(int uid, String defaultEncoding, boolean javascriptEnabled,
                                    boolean javascriptCanOpenWindowsAutomatically, boolean loadsImagesAutomatically,
                                    boolean imagesEnabled, boolean pluginsEnabled, boolean allowScriptsToCloseWindows,
                                    boolean javascriptCanAccessClipboard, boolean localStorageEnabled,
                                    boolean databasesEnabled, boolean webAudioEnabled, boolean applicationCacheEnabled,
                                    boolean allowDisplayingInsecureContent, boolean allowRunningInsecureContent,
                                    boolean unifiedTextcheckerEnabled) {
        super(uid);
        // Stores the values exactly as given: the encoding is not validated and null is accepted.
        this.defaultEncoding = defaultEncoding;
        this.javascriptEnabled = javascriptEnabled;
        this.javascriptCanOpenWindowsAutomatically = javascriptCanOpenWindowsAutomatically;
        this.loadsImagesAutomatically = loadsImagesAutomatically;
        this.imagesEnabled = imagesEnabled;
        this.pluginsEnabled = pluginsEnabled;
        this.allowScriptsToCloseWindows = allowScriptsToCloseWindows;
        this.javascriptCanAccessClipboard = javascriptCanAccessClipboard;
        this.localStorageEnabled = localStorageEnabled;
        this.databasesEnabled = databasesEnabled;
        this.webAudioEnabled = webAudioEnabled;
        this.applicationCacheEnabled = applicationCacheEnabled;
        this.allowDisplayingInsecureContent = allowDisplayingInsecureContent;
        this.allowRunningInsecureContent = allowRunningInsecureContent;
        this.unifiedTextcheckerEnabled = unifiedTextcheckerEnabled;
    }

    public String getDefaultEncoding() {
        return defaultEncoding;
    }

    public boolean isJavascriptEnabled() {
        return javascriptEnabled;
    }

    public boolean isJavascriptCanOpenWindowsAutomatically() {
        return javascriptCanOpenWindowsAutomatically;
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

    public boolean isJavascriptCanAccessClipboard() {
        return javascriptCanAccessClipboard;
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

    @Override
    public String toString() {
        // Lists the type and uid from the superclass first, then each preference in declaration
        // order. The last flag is read straight from the field rather than through its getter,
        // which returns the same value.
        return "GetWebPreferencesMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", defaultEncoding=" + getDefaultEncoding() +
                ", javascriptEnabled=" + isJavascriptEnabled() +
                ", javascriptCanOpenWindowsAutomatically=" +
                isJavascriptCanOpenWindowsAutomatically() +
                ", loadsImagesAutomatically=" + isLoadsImagesAutomatically() +
                ", imagesEnabled=" + isImagesEnabled() +
                ", pluginsEnabled=" + isPluginsEnabled() +
                ", allowScriptsToCloseWindows=" + isAllowScriptsToCloseWindows() +
                ", javascriptCanAccessClipboard=" +
                isJavascriptCanAccessClipboard() +
                ", localStorageEnabled=" + isLocalStorageEnabled() +
                ", databasesEnabled=" + isDatabasesEnabled() +
                ", webAudioEnabled=" + isWebAudioEnabled() +
                ", applicationCacheEnabled=" +
                isApplicationCacheEnabled() +
                ", allowDisplayingInsecureContent=" +
                isAllowDisplayingInsecureContent() +
                ", allowRunningInsecureContent=" +
                isAllowRunningInsecureContent() +
                ", unifiedTextcheckerEnabled=" +
                unifiedTextcheckerEnabled +
                '}';
    }

    /**
     * Builds a fresh BrowserPreferences on each call and copies each stored value through its
     * matching setter, fifteen in all. The copied values are primitives and a String, so changes
     * made to the returned object never flow back into this message, and two calls give two
     * independent objects.
     */
    public BrowserPreferences getPreferences() {
        BrowserPreferences preferences = new BrowserPreferences();
        preferences.setDefaultEncoding(defaultEncoding);
        // The message fields spell it javascript while the BrowserPreferences setters spell it
        // JavaScript. When renaming either side, keep each field wired to the setter with the same
        // meaning.
        preferences.setJavaScriptEnabled(javascriptEnabled);
        preferences.setJavaScriptCanOpenWindowsAutomatically(javascriptCanOpenWindowsAutomatically);
        preferences.setLoadsImagesAutomatically(loadsImagesAutomatically);
        preferences.setImagesEnabled(imagesEnabled);
        preferences.setPluginsEnabled(pluginsEnabled);
        preferences.setAllowScriptsToCloseWindows(allowScriptsToCloseWindows);
        preferences.setJavaScriptCanAccessClipboard(javascriptCanAccessClipboard);
        preferences.setLocalStorageEnabled(localStorageEnabled);
        preferences.setDatabasesEnabled(databasesEnabled);
        preferences.setWebAudioEnabled(webAudioEnabled);
        preferences.setApplicationCacheEnabled(applicationCacheEnabled);
        preferences.setAllowDisplayingInsecureContent(allowDisplayingInsecureContent);
        preferences.setAllowRunningInsecureContent(allowRunningInsecureContent);
        preferences.setUnifiedTextcheckerEnabled(unifiedTextcheckerEnabled);
        return preferences;
    }
}

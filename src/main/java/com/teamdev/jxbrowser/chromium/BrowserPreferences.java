package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.ChromiumBuild;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides access to browser preferences.
 *
 */
public class BrowserPreferences {

    /**
     * These property keys are read through System properties, so setting a property directly has
     * the same effect as calling the matching setter.
     */
    public static final String USER_AGENT_PROPERTY = "jxbrowser.chromium.user-agent";
    public static final String CHROMIUM_DIR_PROPERTY = "jxbrowser.chromium.dir";
    public static final String TEMP_DIR_PROPERTY = "jxbrowser.tmp.dir";
    /**
     * A LinkedHashSet keeps the switches in insertion order and drops duplicates.
     */
    private static final Set<String> switches = new LinkedHashSet<String>();
    /**
     * Switches and variables are static, shared by every instance, and not synchronised.
     */
    private static final Map<String, String> variables = new HashMap<String, String>();
    /**
     * The instance fields default to null or false until their setters are called; nothing here
     * sets other defaults.
     */
    private String defaultEncoding;
    private boolean javaScriptEnabled;
    private boolean javaScriptCanOpenWindowsAutomatically;
    private boolean javaScriptCanAccessClipboard;
    private boolean loadsImagesAutomatically;
    private boolean imagesEnabled;
    private boolean pluginsEnabled;
    private boolean allowScriptsToCloseWindows;
    private boolean localStorageEnabled;
    private boolean databasesEnabled;
    private boolean webAudioEnabled;
    private boolean applicationCacheEnabled;
    private boolean allowDisplayingInsecureContent;
    private boolean allowRunningInsecureContent;
    private boolean unifiedTextcheckerEnabled;

    /**
     * Sets the directory which Chromium binaries are extracted to.
     *
     * @param chromiumDir extraction directory path
     *
     * @throws IllegalArgumentException if chromiumDir is null or empty
     */
    public static void setChromiumDir(String chromiumDir) {
        // Null and empty values are rejected separately, so the caller gets a specific message for
        // each.
        if (chromiumDir == null) {
            throw new IllegalArgumentException("The chromiumDir parameter cannot be null.");
        }
        if (chromiumDir.isEmpty()) {
            throw new IllegalArgumentException("The chromiumDir string cannot be empty.");
        }
        System.setProperty(CHROMIUM_DIR_PROPERTY, chromiumDir);
    }

    /**
     * Gets the directory which Chromium binaries are extracted to.
     * <p/>
     * Returns the default directory (see {@link #getDefaultChromiumDir()}) if
     * there was no custom directory set using
     * {@link BrowserPreferences#setChromiumDir(String)} method.
     *
     * @return extraction directory path
     */
    public static String getChromiumDir() {
        // A custom directory set earlier takes priority; otherwise the default is computed again
        // on every call.
        return System.getProperty(CHROMIUM_DIR_PROPERTY, getDefaultChromiumDir());
    }

    /**
     * Sets global default user agent.
     * <p/>
     * The property could be set via system property:
     * {@code System.setProperty("jxbrowser.chromium.user-agent", myUserAgentString);}
     *
     * @param userAgent the user-agent string to use
     *
     * @throws IllegalArgumentException if the user agent string is null or empty
     */
    public static void setUserAgent(String userAgent) {
        if (userAgent == null) {
            throw new IllegalArgumentException("The userAgent parameter cannot be null.");
        }
        if (userAgent.isEmpty()) {
            throw new IllegalArgumentException("The userAgent string cannot be empty.");
        }
        System.setProperty(USER_AGENT_PROPERTY, userAgent);
    }

    /**
     * Gets the global default user agent.
     *
     * @return user agent
     */
    public static String getUserAgent() {
        // This returns null when no user agent has been set.
        return System.getProperty(USER_AGENT_PROPERTY);
    }

    /**
     * Gets the default directory path which is used to extract Chromium binaries.
     * <p/>
     * The path is the "jxbrowser-chromium-" folder with the Chromium version appended,
     * located in the system temp directory returned by System.getProperty("java.io.tmpdir").
     *
     * @return default directory path which is used to extract Chromium binaries
     * @see BrowserPreferences#getChromiumDir()
     * @see BrowserPreferences#setChromiumDir(String)
     */
    public static String getDefaultChromiumDir() {
        // The extraction directory depends on the Chromium version, so each version gets its own
        // folder.
        final String version = ChromiumBuild.version();
        final String tmpDir = System.getProperty("java.io.tmpdir");
        final String dirName = "jxbrowser-chromium-" + version;
        return new File(tmpDir, dirName).getAbsolutePath();
    }

    /**
     * Returns the default browser data directory: the "data" folder
     * in the default Chromium directory.
     * <p/>
     * The default {@link BrowserContext} uses it as its data directory.
     * @see BrowserContext#defaultContext()
     *
     * @return default {@link BrowserContext} data path
     */
    public static String getDefaultDataDir() {
        // For example, if the temp dir is /tmp and the version is V, the result is
        // /tmp/jxbrowser-chromium-V/data.
        return new File(getDefaultChromiumDir(), "data").getAbsolutePath();
    }

    /**
     * Returns the default browser cache directory. The
     * default location is computed from the
     * {@link #getDefaultDataDir()} as follows:
     * <code>
     *     {@link #getDefaultDataDir()} + File.separator + "Cache"
     * </code>
     *
     * @return default {@link BrowserContext} cache path
     */
    public static String getDefaultCacheDir() {
        // The path is built by string concatenation and is not normalised by File.
        return getDefaultDataDir() + File.separator + "Cache";
    }

    /**
     * Returns the default browser memory directory. The default
     * location is computed from the
     * {@link #getDefaultDataDir()} as follows:
     * <code>
     *     {@link #getDefaultDataDir()} + File.separator + "Memory"
     * </code>
     *
     * @return default browser-context memory path
     */
    public static String getDefaultMemoryDir() {
        return getDefaultDataDir() + File.separator + "Memory";
    }

    public static String getTempDir() {
        // The jxbrowser.tmp.dir property overrides the default Temp folder under the data
        // directory.
        return System.getProperty(TEMP_DIR_PROPERTY, getDefaultDataDir() + File.separator + "Temp");
    }

    /**
     * Gets the default accept language.
     * <p/>
     * The default accept language is build from {@code user.country} and {@code user.language}
     * system properties:
     * <br>{@code user.language + "-" + user.country.toLowerCase()}
     * <br>where {@code user.country} defaults to {@code "us"} and
     * {@code user.language} defaults to {@code "en"}.
     *
     * @return default accept language
     */
    public static String getDefaultAcceptLanguage() {
        // When user.country is "US" and user.language is "en", the result is "en-us".
        final String country = System.getProperty("user.country", "us");
        final String language = System.getProperty("user.language", "en");
        return language + '-' + country.toLowerCase();
    }

    /**
     * Replaces the chromium switches, i.e. --no-sandbox.
     *
     * @param switches an array of switches
     */
    public static void setChromiumSwitches(String... switches) {
        if (switches == null) {
            throw new IllegalArgumentException("The switches parameter cannot be null.");
        }
        // The existing switches are cleared before the new ones are added, so this replaces the
        // set; an empty call removes all switches.
        BrowserPreferences.switches.clear();
        Collections.addAll(BrowserPreferences.switches, switches);
    }

    /**
     * Gets the current chromium switches.
     *
     * @return the current chromium switches
     */
    public static List<String> getChromiumSwitches() {
        // This returns a copy in insertion order, so changing the list does not change the stored
        // switches.
        return new ArrayList<String>(switches);
    }

    /**
     * Sets the chromium variable.
     *
     * @param name  name of the variable
     * @param value value of the variable
     */
    public static void setChromiumVariable(String name, String value) {
        // Null names and null values are rejected; a repeated name overwrites the earlier value.
        if (name == null) {
            throw new IllegalArgumentException("The name parameter cannot be null.");
        }
        if (value == null) {
            throw new IllegalArgumentException("The value parameter cannot be null.");
        }
        variables.put(name, value);
    }

    /**
     * Gets the current chromium variables.
     *
     * @return the current chromium variables
     */
    public static Map<String, String> getChromiumVariables() {
        // This returns a copy, so changing the map does not affect the stored variables.
        return new HashMap<String, String>(variables);
    }

    /**
     * Gets the default encoding.
     *
     * @return the default encoding
     */
    public String getDefaultEncoding() {
        return defaultEncoding;
    }

    /**
     * Indicates whether the default JavaScript support is enabled or not.
     *
     * @return true if the default JavaScript support is enabled, and false otherwise
     */
    public boolean isJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    /**
     * Indicates whether JavaScript can open windows automatically.
     *
     * @return true if JavaScript can open windows automatically, and false otherwise
     */
    public boolean isJavaScriptCanOpenWindowsAutomatically() {
        return javaScriptCanOpenWindowsAutomatically;
    }

    /**
     * Gets the value indicating whether loading the images automatically or not.
     *
     * @return true if the images are loaded automatically, and false otherwise
     */
    public boolean isLoadsImagesAutomatically() {
        return loadsImagesAutomatically;
    }

    /**
     * Gets the value indicating whether the images support is enabled or not.
     *
     * @return true if the images support is enabled, and false otherwise
     */
    public boolean isImagesEnabled() {
        return imagesEnabled;
    }

    /**
     * Gets the value indicating whether the plugins support is enabled or not.
     *
     * @return true if the plugins support is enabled, and false otherwise
     */
    public boolean isPluginsEnabled() {
        return pluginsEnabled;
    }

    /**
     * Gets the value indicating whether scripts can close the window or not.
     *
     * @return true if scripts can close the window, and false otherwise
     */
    public boolean isAllowScriptsToCloseWindows() {
        return allowScriptsToCloseWindows;
    }

    /**
     * Gets the value indicating whether JavaScript can access clipboard or not.
     *
     * @return true if JavaScript can access clipboard, and false otherwise
     */
    public boolean isJavaScriptCanAccessClipboard() {
        return javaScriptCanAccessClipboard;
    }

    /**
     * Gets the value indicating whether HTML5 {@code localStorage} support is enabled or not.
     *
     * @return true if HTML5 {@code localStorage} support is enabled, and false otherwise
     */
    public boolean isLocalStorageEnabled() {
        return localStorageEnabled;
    }

    /**
     * Gets the value indicating whether HTML5 {@code Databases} support is enabled or not.
     *
     * @return true if HTML5 {@code Databases} support is enabled, and false otherwise
     */
    public boolean isDatabasesEnabled() {
        return databasesEnabled;
    }

    /**
     * Gets the value indicating whether HTML5 {@code WebAudio} support is enabled or not.
     *
     * @return true if HTML5 {@code WebAudio} support is enabled, and false otherwise
     */
    public boolean isWebAudioEnabled() {
        return webAudioEnabled;
    }

    /**
     * Gets the value indicating whether HTML5 {@code ApplicationCache} support is enabled or not.
     *
     * @return true if HTML5 {@code ApplicationCache} support is enabled, and false otherwise
     */
    public boolean isApplicationCacheEnabled() {
        return applicationCacheEnabled;
    }

    /**
     * Gets the value indicating whether displaying insecure content is allowed or not.
     *
     * @return true if if displaying insecure content is allowed, and false otherwise
     */
    public boolean isAllowDisplayingInsecureContent() {
        return allowDisplayingInsecureContent;
    }

    /**
     * Gets the value indicating whether running insecure content is allowed or not.
     *
     * @return true if if running insecure content is allowed, and false otherwise
     */
    public boolean isAllowRunningInsecureContent() {
        return allowRunningInsecureContent;
    }

    /**
     * Sets the default encoding.
     *
     * @param defaultEncoding the default encoding to set
     */
    public void setDefaultEncoding(final String defaultEncoding) {
        this.defaultEncoding = defaultEncoding;
    }

    /**
     * Sets or unsets the default JavaScript support.
     *
     * @param javaScriptEnabled the javaScriptEnabled to set
     */
    public void setJavaScriptEnabled(final boolean javaScriptEnabled) {
        this.javaScriptEnabled = javaScriptEnabled;
    }

    /**
     * Sets whether JavaScript can open windows automatically or not.
     *
     * @param javaScriptCanOpenWindowsAutomatically the value to set
     */
    public void setJavaScriptCanOpenWindowsAutomatically(
            final boolean javaScriptCanOpenWindowsAutomatically) {
        this.javaScriptCanOpenWindowsAutomatically = javaScriptCanOpenWindowsAutomatically;
    }

    /**
     * Sets or unsets automatically loading the images.
     *
     * @param loadsImagesAutomatically the loadsImagesAutomatically to set
     */
    public void setLoadsImagesAutomatically(final boolean loadsImagesAutomatically) {
        this.loadsImagesAutomatically = loadsImagesAutomatically;
    }

    /**
     * Sets or unsets the default images support.
     *
     * @param imagesEnabled the imagesEnabled to set
     */
    public void setImagesEnabled(final boolean imagesEnabled) {
        this.imagesEnabled = imagesEnabled;
    }

    /**
     * Sets or unsets the default plugins support.
     *
     * @param pluginsEnabled the pluginsEnabled to set
     */
    public void setPluginsEnabled(final boolean pluginsEnabled) {
        this.pluginsEnabled = pluginsEnabled;
    }

    /**
     * Sets whether scripts can close windows.
     *
     * @param allowScriptsToCloseWindows the allowScriptsToCloseWindows to set
     */
    public void setAllowScriptsToCloseWindows(final boolean allowScriptsToCloseWindows) {
        this.allowScriptsToCloseWindows = allowScriptsToCloseWindows;
    }

    /**
     * Sets whether JavaScript can access the clipboard.
     *
     * @param javaScriptCanAccessClipboard the javaScriptCanAccessClipboard to set
     */
    public void setJavaScriptCanAccessClipboard(boolean javaScriptCanAccessClipboard) {
        this.javaScriptCanAccessClipboard = javaScriptCanAccessClipboard;
    }

    /**
     * Sets or unsets the HTML5 {@code localStorage} support.
     *
     * @param isLocalStorageEnabled the {@code localStorageEnabled} value to set
     */
    public void setLocalStorageEnabled(boolean isLocalStorageEnabled) {
        this.localStorageEnabled = isLocalStorageEnabled;
    }

    /**
     * Sets or unsets the HTML5 {@code Databases} support.
     *
     * @param databasesEnabled the databasesEnabled to set
     */
    public void setDatabasesEnabled(boolean databasesEnabled) {
        this.databasesEnabled = databasesEnabled;
    }

    /**
     * Sets or unsets the HTML5 {@code WebAudio} support.
     *
     * @param webAudioEnabled the webAudioEnabled to set
     */
    public void setWebAudioEnabled(boolean webAudioEnabled) {
        this.webAudioEnabled = webAudioEnabled;
    }

    /**
     * Sets or unsets the HTML5 {@code ApplicationCache} support.
     *
     * @param applicationCacheEnabled the applicationCacheEnabled to set
     */
    public void setApplicationCacheEnabled(boolean applicationCacheEnabled) {
        this.applicationCacheEnabled = applicationCacheEnabled;
    }

    /**
     * Sets whether displaying insecure content is allowed or not.
     *
     * @param displayingInsecureContentAllowed the value to set
     */
    public void setAllowDisplayingInsecureContent(final boolean displayingInsecureContentAllowed) {
        this.allowDisplayingInsecureContent = displayingInsecureContentAllowed;
    }

    /**
     * Sets whether running insecure content is allowed or not.
     *
     * @param runningInsecureContentAllowed the value to set
     */
    public void setAllowRunningInsecureContent(final boolean runningInsecureContentAllowed) {
        this.allowRunningInsecureContent = runningInsecureContentAllowed;
    }

    /**
     * Sets whether the unified text checker is enabled.
     *
     * @param unifiedTextcheckerEnabled the value to set
     */
    public void setUnifiedTextcheckerEnabled(boolean unifiedTextcheckerEnabled) {
        this.unifiedTextcheckerEnabled = unifiedTextcheckerEnabled;
    }

    /**
     * Indicates whether the unified text checker is enabled.
     */
    public boolean isUnifiedTextcheckerEnabled() {
        return unifiedTextcheckerEnabled;
    }
}

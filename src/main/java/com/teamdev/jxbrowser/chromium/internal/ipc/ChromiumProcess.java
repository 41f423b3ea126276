package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.FileUtil;
import com.teamdev.jxbrowser.chromium.internal.SharedMemoryLibrary;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChromiumProcessListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides the API for the process that hosts Chromium.
 */
public abstract class ChromiumProcess {

  /**
   * Shared logger.
   */
  private static final Logger logger = LoggerProvider.getChromiumProcessLogger();

  /**
   * Registered ChromiumProcess listeners.
   */
  private final List<ChromiumProcessListener> listeners = new CopyOnWriteArrayList<ChromiumProcessListener>();

  /**
   * Subclasses supply doStart and isStarted; start builds the switch list and reports the exit
   * code to listeners.
   */
  protected ChromiumProcess() {
  }

  /**
   * Adds specified listener to the listeners list.
   */
  public void addChromiumProcessListener(ChromiumProcessListener listener) {
    // A listener already registered is not added twice; the copy-on-write list lets start iterate
    // while listeners are added or removed.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  /**
   * Removes specified listener from listeners list.
   */
  public void removeChromiumProcessListener(ChromiumProcessListener listener) {
    listeners.remove(listener);
  }

  /**
   * Returns registered ChromiumProcess listeners.
   */
  public List<ChromiumProcessListener> getChromiumProcessListeners() {
    // Callers get a copy, so changing it does not change the registered listeners.
    return new ArrayList<ChromiumProcessListener>(listeners);
  }

  /**
   * Starts Chromium process.
   *
   * @param port the port of the IPC server the process connects to.
   */
  public int start(int port) {
    // The server's port and then the current process id always come first, ahead of every
    // switch.
    List<String> chromiumSwitches = new ArrayList<String>();
    chromiumSwitches.add(String.valueOf(port));
    long currentProcessId = SharedMemoryLibrary.getInstance().getCurrentProcessId();
    chromiumSwitches.add(String.valueOf(currentProcessId));

    String dumpDirectory;
    // getDumpDirectory runs only on Windows; an empty result means no usable directory, so no
    // crash-dump switch is added.
    if (Environment.isWindows() && !(dumpDirectory = getDumpDirectory()).isEmpty()) {
      chromiumSwitches.add("--crash-dump-dir=" + dumpDirectory);
    }

    String userAgent;
    // A null or empty user agent adds no switch.
    if ((userAgent = BrowserPreferences.getUserAgent()) != null && !userAgent.isEmpty()) {
      chromiumSwitches.add("--user-agent=" + userAgent);
    }

    addLanguageSwitch(chromiumSwitches);

    if (Environment.isMac()) {
      chromiumSwitches.add("--disable-remote-core-animation");
    }

    chromiumSwitches.add("--disable-surfaces");

    String clientSwitches;
    // The property is split on single spaces, so a switch value cannot contain a space here;
    // BrowserPreferences switches are appended after it.
    if ((clientSwitches = System.getProperty("jxbrowser.chromium.switches")) != null) {
      StringTokenizer tokenizer = new StringTokenizer(clientSwitches, " ");
      while (tokenizer.hasMoreTokens()) {
        chromiumSwitches.add(tokenizer.nextToken());
      }
    }
    chromiumSwitches.addAll(BrowserPreferences.getChromiumSwitches());

    // start returns only after doStart returns, so listeners hear about the exit after the process
    // has run.
    int exitCode = doStart(chromiumSwitches);
    logger.info("Chromium process exit code " + exitCode);

    // Iterates over a snapshot, so a listener that removes itself does not disturb the loop.
    for (ChromiumProcessListener listener : getChromiumProcessListeners()) {
      listener.onExit(exitCode);
    }
    return exitCode;
  }

  /**
   * @return Chromium crash reports directory.
   */
  private static String getDumpDirectory() {
    String defaultDirectory;
    if (Environment.isWindowsXP() || Environment.isWindowsServer2003()) {
      String userHome;
      defaultDirectory = (userHome = System.getProperty("user.home", "")) == null ?
                         "" :
                         userHome + "\\Local Settings\\Application Data\\JxBrowser";
    } else {
      String localAppData;
      defaultDirectory = (localAppData = System.getenv("LOCALAPPDATA")) == null ?
                         "" :
                         localAppData + "\\JxBrowser";
    }
    // The jxbrowser.dmp.dir property overrides the default.
    String dumpDirectory = System.getProperty("jxbrowser.dmp.dir", defaultDirectory);

    try {
      FileUtil.validateDirectory(dumpDirectory);
    } catch (IOException e) {
      logger.log(Level.WARNING, "Failed to access dump folder: " + e.getMessage());
      dumpDirectory = "";
    }

    return dumpDirectory;
  }

  /**
   * Adds language switch.
   *
   * @param chromiumSwitches List of Chromium switches.
   */
  private static void addLanguageSwitch(List<String> chromiumSwitches) {
    // Only BrowserPreferences switches are checked; a "--lang=" there suppresses the default
    // language switch.
    List<String> switches = BrowserPreferences.getChromiumSwitches();
    for (String chromiumSwitch : switches) {
      if (chromiumSwitch.startsWith("--lang=")) {
        return;
      }
    }
    String locale = System.getProperty("user.language", "en");
    // English adds no switch; e.g. user.language "de" adds "--lang=de".
    if (!"en".equalsIgnoreCase(locale)) {
      chromiumSwitches.add("--lang=" + locale);
    }
  }

  /**
   * Starts needed system process.
   *
   * @param chromiumSwitches command line switches.
   */
  protected abstract int doStart(final List<String> chromiumSwitches);

  /**
   * Determines whether Chromium already started.
   *
   * @return true if started, otherwise false
   */
  public abstract boolean isStarted();
}

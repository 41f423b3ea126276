/*
 * Chooses the ChromiumProcess subclass for the running operating system. Windows and Linux always
 * get an external process built from the executable directory, and macOS gets
 * InternalChromiumProcess unless the system property jxbrowser.ipc.external is true.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.internal.Environment;

public final class ChromiumProcessFactory {

  public static ChromiumProcess create(String executableDir) {
    if (Environment.isWindows()) {
      return new ExternalChromiumProcessWin(executableDir);
    } else if (Environment.isMac()) {
      if (Boolean.getBoolean("jxbrowser.ipc.external")) {
        return new ExternalChromiumProcessMac(executableDir);
      } else {
        return new InternalChromiumProcess();
      }
    } else if (Environment.isLinux()) {
      return new ExternalChromiumProcessLinux(executableDir);
    } else {
      // Any other operating system fails here, before anything is launched.
      throw new IllegalStateException("Unsupported operating system.");
    }
  }
}

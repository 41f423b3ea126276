/*
 * Launches jxbrowser-chromium.exe from the given directory, with no Windows-specific environment
 * changes.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

public class ExternalChromiumProcessWin extends ExternalChromiumProcess {

  public ExternalChromiumProcessWin(String executableDir) {
    super(executableDir, "jxbrowser-chromium.exe");
  }
}

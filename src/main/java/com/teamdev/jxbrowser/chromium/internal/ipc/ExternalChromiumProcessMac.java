/*
 * Points the launcher at the executable inside the jxbrowser.app bundle in the given directory.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

public class ExternalChromiumProcessMac extends ExternalChromiumProcess {

  public ExternalChromiumProcessMac(String executableDir) {
    super(executableDir, "jxbrowser.app/Contents/MacOS/jxbrowser");
  }
}

/*
 * Copies each line a child process writes to its output into the shared Chromium process logger.
 * The work runs on a daemon thread, so the caller returns at once and the thread does not keep the
 * JVM alive.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChromiumProcessLogger {

  /**
   * Shared logger.
   */
  private static final Logger logger = LoggerProvider.getChromiumProcessLogger();

  /**
   * Logs the output of the given process on a daemon thread.
   */
  public void startLogging(final Process process) {
    Thread chromiumProcessLogger = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String nextLine;
          InputStream inputStream = process.getInputStream();
          BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
          // readLine returns null only when the child closes its output stream. An IOException
          // ends the loop and is logged as severe.
          while ((nextLine = br.readLine()) != null) {
            logger.info(nextLine);
          }
          br.close();
        } catch (IOException e) {
          logger.log(Level.SEVERE, "Failed to log process output.", e);
        }
      }
    }, "Chromium Process Logger");
    chromiumProcessLogger.setDaemon(true);
    chromiumProcessLogger.start();
  }
}

/*
 * Launches the Chromium executable as a child operating-system process and blocks until it exits,
 * returning the exit code to ChromiumProcess.start. The executable path is fixed at construction
 * from a directory and a file name that each platform subclass supplies. doStart builds the
 * command line from that path followed by the switches, runs it in the executable's directory with
 * stderr merged into stdout, and first lets subclasses adjust the environment through
 * preProcessRun. The process field is set only while a launch is waiting, and isStarted reports
 * exactly that.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public abstract class ExternalChromiumProcess extends ChromiumProcess {

  /**
   * Shared logger.
   */
  private static final Logger logger = LoggerProvider.getChromiumProcessLogger();

  private Process process;

  private final File executable;

  protected ExternalChromiumProcess(String executableDir, String executableFileName) {
    executable = new File(executableDir, executableFileName);
  }

  protected String getWorkingDirectory() {
    return executable.getParentFile().getAbsolutePath();
  }

  /**
   * Copies every BrowserPreferences Chromium variable into the child's environment, replacing any
   * inherited value of the same name. The Linux subclass calls this before adding its own entries.
   */
  protected void preProcessRun(ProcessBuilder builder) {
    final Map<String, String> chromiumVariables;
    if (!(chromiumVariables = BrowserPreferences.getChromiumVariables()).isEmpty()) {
      Map<String, String> environment = builder.environment();
      Iterator<Map.Entry<String, String>> iterator = chromiumVariables.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String, String> entry = iterator.next();
        environment.put(entry.getKey(), entry.getValue());
      }
    }
  }

  @Override
  protected int doStart(final List<String> chromiumSwitches) {
    logger.info("Starting Chromium process...");

    List<String> command = new LinkedList<String>();
    command.add(executable.getAbsolutePath());
    command.addAll(chromiumSwitches);

    final ProcessBuilder builder = new ProcessBuilder(command);
    builder.directory(new File(getWorkingDirectory()));
    // Merging stderr into stdout leaves one stream for ChromiumProcessLogger to drain, so neither
    // pipe fills up and blocks the child.
    builder.redirectErrorStream(true);
    preProcessRun(builder);
    try {
      StringBuilder commandLine = new StringBuilder();
      for (String chromiumSwitch : command) {
        commandLine.append(chromiumSwitch);
        commandLine.append(' ');
      }
      logger.info("Command line: " + commandLine);
      this.process = builder.start();
      new ChromiumProcessLogger().startLogging(this.process);
      // Blocks the calling thread until Chromium exits; clearing process afterwards makes
      // isStarted return false. An interrupted wait ends the process too.
      int exitValue = this.process.waitFor();
      this.process = null;
      return exitValue;
    } catch (InterruptedException e) {
      this.process.destroy();
      this.process = null;
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean isStarted() {
    if (this.process != null) {
      return true;
    }
    return false;
  }
}

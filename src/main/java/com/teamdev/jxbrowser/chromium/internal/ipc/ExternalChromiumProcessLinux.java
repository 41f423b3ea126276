/*
 * Runs the Linux Chromium executable with its own directory placed first on LD_LIBRARY_PATH.
 * Before launch it also tries to make three shared libraries available under the exact versioned
 * names they are requested by. For each library, linkLibrary checks the system library directory
 * and then the executable directory. If neither holds the exact name, it asks
 * FileUtil.findByTemplate for a matching file in a few system directories and symlinks the first
 * match into the executable directory under the expected name.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExternalChromiumProcessLinux extends ExternalChromiumProcess {

  /**
   * Shared logger.
   */
  private static final Logger logger = LoggerProvider.getChromiumProcessLogger();

  public ExternalChromiumProcessLinux(String executableDir) {
    super(executableDir, "jxbrowser-chromium");
  }

  @Override
  protected void preProcessRun(ProcessBuilder builder) {
    super.preProcessRun(builder);
    String workingDirectory = getWorkingDirectory();
    String libraryPath = workingDirectory;
    Map<String, String> environment = builder.environment();
    // Example: with the directory /opt/app and an inherited LD_LIBRARY_PATH of /usr/local/lib, the
    // result is /opt/app:/usr/local/lib, so the bundled libraries are searched first.
    if (environment.containsKey("LD_LIBRARY_PATH")) {
      libraryPath += ':' + environment.get("LD_LIBRARY_PATH");
    }
    environment.put("LD_LIBRARY_PATH", libraryPath);

    linkLibrary("libudev.so.0", "libudev.so.", workingDirectory);
    linkLibrary("libgcrypt.so.11", "libgcrypt.so.", workingDirectory);
    linkLibrary("libcrypto.so.1.0.0", "libcrypto.so.", workingDirectory);
  }

  private static void linkLibrary(String libName, String searchPattern, String dir) {
    final String destDir = dir + File.separator;
    final String systemDir = Environment.is64Bit() ?
                             "/lib/x86_64-linux-gnu/" :
                             "/lib/i386-linux-gnu/";
    final File systemLib = new File(systemDir + libName);
    logger.info("The '" + systemLib.getAbsolutePath() + "' library exists: " +
                (systemLib.exists() ? "TRUE" : "FALSE"));
    if (systemLib.exists()) {
      return;
    }
    final File appLib = new File(destDir + libName);
    logger.info("The '" + appLib.getAbsolutePath() + "' library exists: " +
                (appLib.exists() ? "TRUE" : "FALSE"));
    if (appLib.exists()) {
      return;
    }
    File found = null;
    // Only the first directory in which findByTemplate returns a file is used. The loop then
    // breaks whether or not the symlink command succeeded, and a failed command is only logged.
    final String[] paths = Environment.is64Bit() ?
                           new String[]{"/lib/x86_64-linux-gnu/", "/lib64/", "/usr/lib64/"} :
                           new String[]{"/lib/i386-linux-gnu/", "/lib/", "/usr/lib/"};
    for (String path : paths) {
      logger.info("Looking for " + searchPattern + "x.x.x in '" + path + "'...");
      if ((found = FileUtil.findByTemplate(path, searchPattern)) == null) {
        continue;
      } else {
        logger.info("Found the '" + found.getAbsolutePath() + "' library");
        String createSymlink = "/bin/ln -s " + found.getAbsolutePath() + ' ' + destDir + libName;
        logger.info("Create symlink: " + createSymlink);
        Runtime runtime = Runtime.getRuntime();
        try {
          // An argument list, so a path with spaces stays one argument; waited for, so the link
          // exists before Chromium starts.
          runtime.exec(new String[]{"/bin/ln", "-s", found.getAbsolutePath(), destDir + libName})
              .waitFor();
        } catch (IOException | InterruptedException e) {
          logger.log(Level.SEVERE, "Failed to execute the '" + createSymlink + "' command.", e);
        }
      }
      break;
    }
    // found stays null only when no directory yielded a match. A missing library is logged rather
    // than thrown, and Chromium is still launched.
    if (found == null) {
      logger.info("Failed to find " + searchPattern + "x.x.x");
    }
  }
}

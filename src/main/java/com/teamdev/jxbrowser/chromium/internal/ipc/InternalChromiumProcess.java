/*
 * Runs the Chromium side inside this JVM through a native shared-memory library call that blocks
 * until it returns, and passes that call's result back as the exit code. isStarted() reports true
 * while that call is running.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.SharedMemoryLibrary;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JWindow;

/**
 * This class is used to start Chromium IPC process in process with JxBrowser library.
 */
public class InternalChromiumProcess extends ChromiumProcess {

    private static final Logger LOG = LoggerProvider.getChromiumProcessLogger();
    /**
     * Volatile so threads other than the one running doStart see the current state.
     */
    private volatile boolean running;

    @Override
    protected int doStart(final List<String> commandLine) {
        running = true;

        if (!Environment.isJavaFX()) {
            new JWindow();
        }


        Set<Map.Entry<String, String>> entries = BrowserPreferences.getChromiumVariables().entrySet();
        for (Map.Entry<String, String> entry : entries) {
            final String name = entry.getKey();
            int errorCode;
            // Each configured variable is set with overwrite on; a nonzero return is logged as a
            // warning and the loop moves on to the next variable.
            if ((errorCode = SharedMemoryLibrary.getInstance().setenv(name,
                    entry.getValue(), 1)) != 0) {
                LOG.log(Level.WARNING, "Failed to set the '" + name + "' environment variable." +
                        " Error: " + errorCode);

            }
        }

        String chromiumDir = BrowserPreferences.getChromiumDir();

        // Both paths follow a macOS app bundle layout under the Chromium directory.
        String pathToDyLib = new File(chromiumDir, "jxbrowser.app/Contents/Frameworks/JxBrowser" +
                ".framework/Libraries/libjxbrowser.dylib").getAbsolutePath();

        // Inserted as the first argument, which changes the caller's list.
        commandLine.add(0, new File(chromiumDir, "jxbrowser.app/Contents/MacOS/jxbrowser").getAbsolutePath());

        StringBuilder sb = new StringBuilder();
        for (String s : commandLine) {
            sb.append(s).append(' ');
        }

        LOG.info(sb.toString());

        String[] arguments = commandLine.toArray(new String[commandLine.size()]);

        // Blocks for the whole native run; running is cleared only after this call returns
        // normally.
        int result = SharedMemoryLibrary.getInstance().startIPC(pathToDyLib, arguments);

        running = false;

        return result;
    }

    @Override
    public boolean isStarted() {
        return running;
    }


}

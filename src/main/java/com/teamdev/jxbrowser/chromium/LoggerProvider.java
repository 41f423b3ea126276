package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.IPCLogger;

import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Gives the library's loggers: one for the browser, one for the IPC, one for the Chromium
 * process. They are named under the library's root package.
 */
public final class LoggerProvider {
    /**
     * Logger names hang off the package, so ROOT + ".ipc" gives
     * com.teamdev.jxbrowser.chromium.ipc.
     */
    private static final String ROOT = LoggerProvider.class.getPackage().getName();
    private static final Logger browserLogger = Logger.getLogger(ROOT + ".browser");
    private static final Logger processLogger = Logger.getLogger(ROOT + ".process");
    /**
     * Static fields initialise top to bottom, so this must stay below ROOT. Moved above it, the
     * name would be built from a null ROOT as "null.ipc".
     */
    private static final IPCLogger ipcLogger = createIPCLogger();

    private LoggerProvider() {
    }

    public static Logger getBrowserLogger() {
        return browserLogger;
    }

    public static Logger getChromiumProcessLogger() {
        return processLogger;
    }

    /**
     * Always an IPCLogger, so callers can cast it to check per message type.
     */
    public static Logger getIPCLogger() {
        return ipcLogger;
    }

    private static IPCLogger createIPCLogger() {
        IPCLogger logger = new IPCLogger(ROOT + ".ipc", null);
        // Registered so that the logging configuration and the parent handlers apply to it.
        LogManager.getLogManager().addLogger(logger);
        return logger;
    }
}

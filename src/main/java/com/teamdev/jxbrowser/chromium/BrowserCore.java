package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPCException;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

/**
 * Contains methods used for Browser Core initialization and shutdown.
 */
public final class BrowserCore {

    /**
     * Initializes Chromium Browser Core.
     *
     * @throws IllegalStateException on Mac OS in case when the method is invoked in JavaFX Application Thread.
     */
    public static void initialize() {
        // On Mac, initialising from the JavaFX application thread is rejected before IPC starts.
        if (Environment.isMac() && Environment.isJavaFX() && Platform.isFxApplicationThread()) {
            throw new IllegalStateException("Browser Core cannot be initialized " +
                    "in JavaFX Application Thread on Mac OS.");
        }
        IPC.getDefault().start();
    }

    /**
     * Indicates whether Chromium Browser Core is initialized.
     *
     * @return true if browser core is initialized
     */
    public static boolean isInitialized() {
        return IPC.getDefault().isStarted();
    }

    /**
     * Initiates asynchronous Browser Core shutdown.
     *
     * <p>The shutdown is performed on Mac OS only; on other platforms
     * the method does nothing.
     *
     * @throws IPCException on Mac OS in case when shutdown() called without disposing all Browser instances
     */
    public static void shutdown() {
        if (Environment.isMac()) {
            final IPC ipc = IPC.getDefault();
            // Shutdown is refused while any Browser channel is still open.
            for (Channel channel : ipc.getChannels()) {
                if (channel.getType() == ChannelType.Browser) {
                    throw new IPCException("Failed to shutdown IPC. Pending Browser instances are detected. " +
                            "IPC cannot be destroyed until at least one Browser instance is running. " +
                            "To shutdown IPC dispose all Browser instances.");
                }
            }
            // initiateShutdown runs synchronously; the blocking shutdown step is then deferred off
            // the caller when possible.
            ipc.initiateShutdown();
            Runnable runnable = new Runnable() {
                @Override
                public final void run() {
                    ipc.shutdown();
                }
            };
            if (Environment.isJavaFX()) {
                // On the FX thread, shutdown runs on a new thread so the FX thread is not blocked;
                // on any other thread it runs inline.
                if (Platform.isFxApplicationThread()) {
                    new Thread(runnable).start();
                } else {
                    runnable.run();
                }
            } else {
                // Outside JavaFX, shutdown is queued on the Swing event thread.
                SwingUtilities.invokeLater(runnable);
            }
        }
    }
}

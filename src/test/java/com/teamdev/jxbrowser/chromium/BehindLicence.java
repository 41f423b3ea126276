package com.teamdev.jxbrowser.chromium;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;

import com.teamdev.jxbrowser.chromium.internal.ipc.StartupCheck;

import org.mockito.MockedStatic;

/**
 * Test support: runs library code behind the licence check, which this build refuses. The stub is
 * bound to the calling thread and lasts for the call only; the library itself is unchanged.
 */
public final class BehindLicence {

    public interface Action {
        void run() throws Exception;
    }

    private BehindLicence() {
    }

    /**
     * Starts the library: the default context's IPC and with it the Chromium stand-in.
     */
    public static void start() throws Exception {
        run(BrowserContext::defaultContext);
    }

    public static void run(Action action) throws Exception {
        try (MockedStatic<StartupCheck> check = mockStatic(StartupCheck.class)) {
            check.when(StartupCheck::getInstance).thenReturn(mock(StartupCheck.class));
            action.run();
        }
    }
}

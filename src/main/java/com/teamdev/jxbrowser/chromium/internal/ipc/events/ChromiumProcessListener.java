package com.teamdev.jxbrowser.chromium.internal.ipc.events;

/**
 * Told when the Chromium process has exited, with its exit code.
 */
public interface ChromiumProcessListener {

    /**
     * 0 means a normal exit, as ExitCode.isNotOK defines it.
     */
    void onExit(long exitCode);
}

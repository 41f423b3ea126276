package com.teamdev.jxbrowser.chromium.internal.ipc;

/**
 * Exit codes of the Chromium process: 0 means it ended normally.
 */
public final class ExitCode {

    private ExitCode() {
    }

    public static boolean isNotOK(int exitCode) {
        // Any nonzero code, negative ones included, counts as an abnormal exit.
        return exitCode != 0;
    }
}

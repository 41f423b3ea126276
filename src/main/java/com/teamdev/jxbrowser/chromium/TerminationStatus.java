/*
 * Maps Chromium's codes for how a render process ended to constants, and valueOf(int) turns a
 * received code back into one.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * How a render process ended, with Chromium's values.
 */
public enum TerminationStatus {
    NORMAL_TERMINATION(0),
    ABNORMAL_TERMINATION(1),
    PROCESS_WAS_KILLED(2),
    PROCESS_CRASHED(3),
    STILL_RUNNING(4);

    private final int value;

    TerminationStatus(int value) {
        this.value = value;
    }

    /**
     * Scans values() for a matching code. A code with no constant, such as 5, throws
     * IllegalArgumentException instead of returning null.
     */
    public static TerminationStatus valueOf(int value) {
        for (TerminationStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}

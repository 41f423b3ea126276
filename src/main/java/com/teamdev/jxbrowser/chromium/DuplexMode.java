/*
 * Converts between duplex modes and Chromium's integer codes, 0 for one-sided and 1 or 2 for
 * two-sided along the long or short edge; valueOf(int) throws IllegalArgumentException for any
 * other code.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * One-sided or two-sided printing, with Chromium's values.
 */
public enum DuplexMode {
    SIMPLEX(0),
    LONG_EDGE(1),
    SHORT_EDGE(2);

    private final int value;

    DuplexMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DuplexMode valueOf(int value) {
        for (DuplexMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}

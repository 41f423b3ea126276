package com.teamdev.jxbrowser.chromium;

/**
 * What a print handler decides: go on printing or cancel.
 */
public enum PrintStatus {
    /**
     * Handlers choose between exactly these two outcomes; there is no third value.
     */
    CONTINUE,
    CANCEL
}

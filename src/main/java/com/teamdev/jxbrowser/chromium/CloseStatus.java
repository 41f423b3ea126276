package com.teamdev.jxbrowser.chromium;

/**
 * How a dialog was closed: confirmed (OK) or cancelled.
 */
public enum CloseStatus {
    OK,
    CANCEL;

    public boolean isSuccess() {
        // Only OK counts as success. CANCEL, and any constant added later, reports false.
        return this == OK;
    }
}

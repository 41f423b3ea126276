package com.teamdev.jxbrowser.chromium;

/**
 * What happens to the selected match when finding text stops.
 */
public enum StopFindAction {
    /**
     * The numeric codes 0 to 2 are read through getValue, so keep each value fixed.
     */
    CLEAR_SELECTION(0),
    KEEP_SELECTION(1),
    ACTIVATE_SELECTION(2);

    private final int value;

    StopFindAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

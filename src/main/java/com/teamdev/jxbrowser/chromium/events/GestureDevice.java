package com.teamdev.jxbrowser.chromium.events;

/**
 * The device a gesture comes from. The message gives it as an ordinal, so the order follows
 * Chromium's gesture source devices.
 */
public enum GestureDevice {
    /**
     * The message gives the device as an ordinal, so inserting or reordering constants changes
     * what each value means.
     */
    UNINITIALIZED,
    TOUCHPAD,
    TOUCHSCREEN
}

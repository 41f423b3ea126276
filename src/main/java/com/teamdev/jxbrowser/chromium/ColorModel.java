/*
 * Maps print colour models to Chromium's integers and back; valueOf(int) scans the constants in
 * order and throws IllegalArgumentException for any integer not listed, e.g. 0 or 3.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * The colour model of a print job, with Chromium's values.
 */
public enum ColorModel {
    BLACK(1),
    COLOR(2);

    private final int value;

    ColorModel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ColorModel valueOf(int value) {
        for (ColorModel model : values()) {
            if (model.value == value) {
                return model;
            }
        }
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}

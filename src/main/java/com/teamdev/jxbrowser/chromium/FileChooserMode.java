/*
 * Maps Chromium's file chooser codes 0 to 3 onto modes; valueOf(int) finds the constant with the
 * matching code and throws IllegalArgumentException for any other number.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * What a file chooser asks for, with Chromium's values.
 */
public enum FileChooserMode {
    OPEN(0),
    OPEN_MULTIPLE(1),
    OPEN_FOLDER(2),
    SAVE(3);

    private final int value;

    FileChooserMode(int value) {
        this.value = value;
    }

    public static FileChooserMode valueOf(int value) {
        for (FileChooserMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}

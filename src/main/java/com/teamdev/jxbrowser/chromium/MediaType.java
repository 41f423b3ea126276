package com.teamdev.jxbrowser.chromium;

/**
 * The type of the media element a context menu was opened on.
 */
public enum MediaType {
    NONE(0),
    IMAGE(1),
    VIDEO(2),
    AUDIO(3),
    CANVAS(4),
    FILE(5),
    PLUGIN(6);

    private final int value;

    MediaType(int value) {
        this.value = value;
    }

    /**
     * Numbers 0 to 6 map to the constants; any other number throws IllegalArgumentException.
     */
    public static MediaType valueOf(int value) {
        for (MediaType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}

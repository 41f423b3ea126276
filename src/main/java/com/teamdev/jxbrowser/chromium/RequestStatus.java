/*
 * Network request states, with integer codes converted both ways by getValue() and valueOf(int).
 */
package com.teamdev.jxbrowser.chromium;

/**
 * The state a network request ended in.
 */
public enum RequestStatus {
    SUCCESS(0),
    IO_PENDING(1),
    CANCELED(2),
    FAILED(3);

    private final int value;

    RequestStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * valueOf(3) returns FAILED; codes outside 0 to 3 throw IllegalArgumentException.
     */
    public static RequestStatus valueOf(int value) {
        for (RequestStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}

/*
 * Maps Chromium's network error codes to constants, grouped by hundreds of the code. valueOf(int)
 * turns a received code into a constant.
 */
package com.teamdev.jxbrowser.chromium.events;

/**
 * Network errors, with Chromium's error codes. A code without a constant here, 0 included, is
 * UNKNOWN.
 */
public enum NetError {
    UNKNOWN(0),

    FAILED(-2),
    ABORTED(-3),
    FILE_NOT_FOUND(-6),
    TIMED_OUT(-7),

    CONNECTION_REFUSED(-102),
    NAME_NOT_RESOLVED(-105),
    SSL_PROTOCOL_ERROR(-107),

    CERT_COMMON_NAME_INVALID(-200),
    CERT_DATE_INVALID(-201),
    CERT_AUTHORITY_INVALID(-202),
    CERT_INVALID(-207),

    INVALID_URL(-300),
    UNKNOWN_URL_SCHEME(-302),
    TOO_MANY_REDIRECTS(-310);

    private final int value;

    NetError(int value) {
        this.value = value;
    }

    /**
     * Unlike the other valueOf methods, it never throws. A code with no constant, such as -1,
     * falls through to UNKNOWN.
     */
    public static NetError valueOf(int value) {
        for (NetError error : values()) {
            if (error.value == value) {
                return error;
            }
        }
        return UNKNOWN;
    }
}

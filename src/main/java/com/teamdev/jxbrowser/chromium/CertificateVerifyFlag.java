package com.teamdev.jxbrowser.chromium;

/**
 * The results of Chromium's own certificate check; NetworkService maps each bit of its result
 * mask to one of these.
 */
public enum CertificateVerifyFlag {
    /**
     * Check how NetworkService maps its mask bits to these constants before reordering or
     * inserting any.
     */
    COMMON_NAME_INVALID,
    DATE_INVALID,
    AUTHORITY_INVALID,
    NO_REVOCATION_MECHANISM,
    UNABLE_TO_CHECK_REVOCATION,
    REVOKED,
    INVALID,
    WEAK_SIGNATURE_ALGORITHM,
    NON_UNIQUE_NAME,
    WEAK_KEY,
    PINNED_KEY_MISSING,
    NAME_CONSTRAINT_VIOLATION,
    VALIDITY_TOO_LONG,
    IS_EV,
    REV_CHECKING_ENABLED,
    SHA1_SIGNATURE_PRESENT
}

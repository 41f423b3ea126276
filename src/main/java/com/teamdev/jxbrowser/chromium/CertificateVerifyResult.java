package com.teamdev.jxbrowser.chromium;

/**
 * What a {@link CertificateVerifier} decides: the certificate is accepted or it is invalid.
 */
public enum CertificateVerifyResult {
    /**
     * These are the only two answers a verifier can give; there is no "undecided".
     */
    OK,
    INVALID
}

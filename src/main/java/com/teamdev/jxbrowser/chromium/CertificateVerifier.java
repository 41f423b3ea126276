package com.teamdev.jxbrowser.chromium;

/**
 * Verifies the server certificates; see {@link NetworkService#setCertificateVerifier}.
 */
public interface CertificateVerifier {
    /**
     * Can base its answer on the flags that Chromium's own check put in params.
     */
    CertificateVerifyResult verify(CertificateVerifyParams params);
}

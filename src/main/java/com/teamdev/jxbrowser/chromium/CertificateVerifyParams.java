package com.teamdev.jxbrowser.chromium;

import java.util.EnumSet;

/**
 * The certificate to verify, the host it was sent by and the flags Chromium's own check set.
 */
public final class CertificateVerifyParams {
    private final String hostName;
    private final Certificate certificate;
    private final EnumSet<CertificateVerifyFlag> resultFlags;

    public CertificateVerifyParams(String hostName, Certificate certificate,
                                   EnumSet<CertificateVerifyFlag> resultFlags) {
        this.hostName = hostName;
        this.certificate = certificate;
        // The set is kept as given, not copied, so the caller's later changes to it show through
        // getResultFlags.
        this.resultFlags = resultFlags;
    }

    public String getHostName() {
        return hostName;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    /**
     * Returns the stored set itself, so changing it changes these params.
     */
    public EnumSet<CertificateVerifyFlag> getResultFlags() {
        return resultFlags;
    }
}

package com.teamdev.jxbrowser.chromium;

import java.util.List;

/**
 * The parameters of a 'select client certificate' dialog; the handler stores its choice with
 * {@link #setSelectedCertificate(Certificate)}.
 */
public final class CertificatesDialogParams {
    private final Browser browser;
    private final boolean proxy;
    private final HostPortPair hostPortPair;
    private final List<Certificate> certificates;
    /**
     * Stays null until setSelectedCertificate is called.
     */
    private Certificate selectedCertificate;

    public CertificatesDialogParams(Browser browser, boolean proxy, HostPortPair hostPortPair,
                                    List<Certificate> certificates) {
        this.browser = browser;
        this.proxy = proxy;
        this.hostPortPair = hostPortPair;
        // The list is kept as given, not copied.
        this.certificates = certificates;
    }

    public Browser getBrowser() {
        return browser;
    }

    /**
     * Returns {@code true} when the certificate is asked for by a proxy server.
     */
    public boolean isProxy() {
        return proxy;
    }

    public HostPortPair getHostPortPair() {
        return hostPortPair;
    }

    /**
     * Returns the constructor's list itself. Changes made by the handler or the caller show in
     * both.
     */
    public List<Certificate> getCertificates() {
        return certificates;
    }

    public Certificate getSelectedCertificate() {
        return selectedCertificate;
    }

    public void setSelectedCertificate(Certificate selectedCertificate) {
        this.selectedCertificate = selectedCertificate;
    }
}

package com.teamdev.jxbrowser.chromium;

/**
 * Decides about loads: each method returns {@code true} to cancel what it is asked about, except
 * {@link #canNavigateOnBackspace()}, which returns {@code true} to allow back/forward navigation.
 */
public interface LoadHandler {
    /**
     * Returning true cancels the load that the params describe.
     */
    boolean onLoad(LoadParams params);

    boolean canNavigateOnBackspace();

    /**
     * Returning true cancels the load that met the certificate error.
     */
    boolean onCertificateError(CertificateErrorParams params);
}

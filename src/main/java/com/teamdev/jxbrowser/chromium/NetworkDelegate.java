package com.teamdev.jxbrowser.chromium;

import java.util.List;

/**
 * Receives the network events of a browser context and may change the requests they describe.
 *
 * @see NetworkService#setNetworkDelegate(NetworkDelegate)
 */
public interface NetworkDelegate {
    /**
     * The event methods return nothing. Only the authentication and cookie methods return a
     * decision.
     */
    void onBeforeURLRequest(BeforeURLRequestParams params);

    void onBeforeSendHeaders(BeforeSendHeadersParams params);

    void onSendHeaders(SendHeadersParams params);

    void onHeadersReceived(HeadersReceivedParams params);

    void onBeforeRedirect(BeforeRedirectParams params);

    void onResponseStarted(ResponseStartedParams params);

    void onCompleted(RequestCompletedParams params);

    /**
     * This one gets plain RequestParams, unlike the other request events.
     */
    void onDestroyed(RequestParams params);

    void onPACScriptError(PACScriptErrorParams params);

    /**
     * Fill in the credentials on the params; false cancels the authentication.
     */
    boolean onAuthRequired(AuthRequiredParams params);

    boolean onCanGetCookies(String url, List<Cookie> cookies);

    boolean onCanSetCookies(String url, List<Cookie> cookies);

    void onBeforeSendProxyHeaders(BeforeSendProxyHeadersParams params);

    void onDataReceived(DataReceivedParams params);
}

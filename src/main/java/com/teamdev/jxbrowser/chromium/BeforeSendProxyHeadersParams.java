package com.teamdev.jxbrowser.chromium;

/**
 * Parameters of a request whose proxy headers are about to be sent.
 */
public class BeforeSendProxyHeadersParams extends RequestParams {
    /**
     * All fields are final and set once in the constructor, so the object only reports the proxy
     * decision and does not change it.
     */
    private final HttpHeaders headers;
    private final HttpHeadersEx headersEx;
    /**
     * bypassProxy and usePacScript are independent flags; the code does not check that they are
     * consistent with proxyType or proxyServerAddress.
     */
    private final boolean bypassProxy;
    private final boolean usePacScript;
    private final ProxyType proxyType;
    /**
     * proxyServerAddress is stored as given and may be null whenever the caller passes null.
     */
    private final HostPortPair proxyServerAddress;

    public BeforeSendProxyHeadersParams(long requestId, String url, String method, HttpHeaders headers,
                                        HttpHeadersEx headersEx, boolean bypassProxy, boolean usePacScript,
                                        ProxyType proxyType, HostPortPair proxyServerAddress) {
        super(requestId, url, method);
        this.headers = headers;
        this.headersEx = headersEx;
        this.bypassProxy = bypassProxy;
        this.usePacScript = usePacScript;
        this.proxyType = proxyType;
        this.proxyServerAddress = proxyServerAddress;
    }


    /**
     * Gets the request headers in old format.
     *
     * @return request header fields
    */
    @Deprecated
    public HttpHeaders getHeaders() {
        return headers;
    }

    /**
     * Gets the request headers
     *
     * @return request header fields
     */
    public HttpHeadersEx getHeadersEx() {
        return headersEx;
    }

    /**
     * Indicates whether the request bypassed the proxy.
     *
     * @return true if bypassed proxy
     */
    public boolean didBypassProxy() {
        return bypassProxy;
    }

    /**
     * Indicates whether proxy is set using a PAC script.
     *
     * @return true if PAC script using
     */
    public boolean didUsePacScript() {
        return usePacScript;
    }

    /**
     * The type of proxy the request is using.
     *
     * @return proxy type
     */
    public ProxyType getProxyType() {
        return proxyType;
    }

    /**
     * The server of the proxy the request is using.
     *
     * @return proxy server
     */
    public HostPortPair getProxyServerAddress() {
        return proxyServerAddress;
    }
}

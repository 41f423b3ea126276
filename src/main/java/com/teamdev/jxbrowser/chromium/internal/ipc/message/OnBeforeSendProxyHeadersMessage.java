/*
 * Carries the header data of one request together with proxy details: whether the proxy was
 * bypassed, whether a PAC script was used, and an int schema with a host and port. The original
 * headers are fixed, and only the override headers can be replaced, through setOverrideHeaders.
 * The uid-only constructor leaves every field at 0, false or null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnBeforeSendProxyHeadersMessage extends DataMessage {

  @MessageField
  private int browserContextId;
  @MessageField
  private long requestId;
  @MessageField
  private String url;
  @MessageField
  private String method;
  @MessageField
  private String originalHeaders;
  @MessageField
  private String overrideHeaders;
  @MessageField
  private boolean didProxyBypass;
  @MessageField
  private boolean didUsePacScript;
  /**
   * schema is kept as a raw int, and no enum decoding is done here, unlike the disposition in
   * OnAddNewContentsMessage.
   */
  @MessageField
  private int schema;
  @MessageField
  private String host;
  @MessageField
  private int port;

  public OnBeforeSendProxyHeadersMessage(int uid) {
    super(uid);
  }

  /**
   * Takes twelve arguments in a fixed order, with the two booleans, schema, host and port after
   * the header strings. Swapping two adjacent arguments of the same type, such as originalHeaders
   * and overrideHeaders, still compiles but mixes up the values.
   */
  public OnBeforeSendProxyHeadersMessage(int uid, int browserContextId, long requestId, String url,
                                         String method, String originalHeaders,
                                         String overrideHeaders, boolean didProxyBypass,
                                         boolean didUsePacScript, int schema, String host, int port) {
    super(uid);
    this.browserContextId = browserContextId;
    this.requestId = requestId;
    this.url = url;
    this.method = method;
    this.originalHeaders = originalHeaders;
    this.overrideHeaders = overrideHeaders;
    this.didProxyBypass = didProxyBypass;
    this.didUsePacScript = didUsePacScript;
    this.schema = schema;
    this.host = host;
    this.port = port;
  }

  public int getBrowserContextId() {
    return browserContextId;
  }

  public long getRequestId() {
    return requestId;
  }

  public String getURL() {
    return url;
  }

  public String getMethod() {
    return method;
  }

  public String getOriginalHeaders() {
    return originalHeaders;
  }

  public String getOverrideHeaders() {
    return overrideHeaders;
  }

  public boolean isDidProxyBypass() {
    return didProxyBypass;
  }

  public boolean isDidUsePacScript() {
    return didUsePacScript;
  }

  public int getSchema() {
    return schema;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public void setOverrideHeaders(String overrideHeaders) {
    this.overrideHeaders = overrideHeaders;
  }

  @Override
  public String toString() {
    // Prints the header strings last and wraps the PAC flag, schema, host, port and both headers
    // in single quotes, for example port='8080'.
    return "OnBeforeSendProxyHeadersMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", browserContextId=" + browserContextId +
           ", requestId=" + requestId +
           ", url=" + url +
           ", method=" + method +
           ", didProxyBypass=" + didProxyBypass +
           ", didUsePacScript='" + didUsePacScript + '\'' +
           ", schema='" + schema + '\'' +
           ", host='" + host + '\'' +
           ", port='" + port + '\'' +
           ", originalHeaders='" + originalHeaders + '\'' +
           ", overrideHeaders='" + overrideHeaders + '\'' +
           '}';
  }
}

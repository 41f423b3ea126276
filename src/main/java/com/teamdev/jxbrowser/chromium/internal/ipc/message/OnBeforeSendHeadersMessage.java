/*
 * Carries the headers of one request in a browser context, keeping the original headers and a
 * separate override string. The context id, request id, URL, method and original headers are fixed
 * once the message is built. Only the override headers can be replaced, through
 * setOverrideHeaders, so the original text stays available next to any change.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnBeforeSendHeadersMessage extends DataMessage {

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

  public OnBeforeSendHeadersMessage(int uid) {
    super(uid);
  }

  /**
   * The requestMethod argument is stored in method, and both header strings are kept as given.
   */
  public OnBeforeSendHeadersMessage(int uid, int browserContextId, long requestId, String url,
                                    String requestMethod, String originalHeaders,
                                    String overrideHeaders) {
    super(uid);
    this.browserContextId = browserContextId;
    this.requestId = requestId;
    this.url = url;
    this.method = requestMethod;
    this.originalHeaders = originalHeaders;
    this.overrideHeaders = overrideHeaders;
  }

  public long getRequestId() {
    return requestId;
  }

  public int getBrowserContextId() {
    return browserContextId;
  }

  public String getOriginalHeaders() {
    return originalHeaders;
  }

  public String getOverrideHeaders() {
    return overrideHeaders;
  }

  /**
   * Replaces only the override string; getOriginalHeaders keeps returning the value set at
   * construction.
   */
  public void setOverrideHeaders(String overrideHeaders) {
    this.overrideHeaders = overrideHeaders;
  }

  public String getURL() {
    return url;
  }

  public String getMethod() {
    return method;
  }

  @Override
  public String toString() {
    return "OnBeforeSendHeadersMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", browserContextId=" + browserContextId +
           ", requestId=" + requestId +
           ", url=" + url +
           ", method=" + method +
           ", originalHeaders=" + originalHeaders +
           ", overrideHeaders=" + overrideHeaders +
           '}';
  }
}

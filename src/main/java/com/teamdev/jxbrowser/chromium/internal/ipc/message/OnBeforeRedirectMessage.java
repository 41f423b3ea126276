/*
 * Reports a redirect of one request within a browser context: the context id, a long request id,
 * the URL and method, the response code and the new location. The full constructor sets
 * everything, and after that the fields are only read. The uid-only constructor leaves ints at 0
 * and strings null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnBeforeRedirectMessage extends DataMessage {

  @MessageField
  private int browserContextId;
  @MessageField
  private long requestId;
  @MessageField
  private String url;
  @MessageField
  private String method;
  @MessageField
  private int responseCode;
  @MessageField
  private String newLocation;

  public OnBeforeRedirectMessage(int uid) {
    super(uid);
  }

  /**
   * The redirectURL argument is stored as newLocation, which is what getNewLocation and toString
   * return.
   */
  public OnBeforeRedirectMessage(int uid, int browserContextId, long requestId, String url,
                                 String method, int responseCode, String redirectURL) {
    super(uid);
    this.browserContextId = browserContextId;
    this.requestId = requestId;
    this.url = url;
    this.method = method;
    this.responseCode = responseCode;
    this.newLocation = redirectURL;
  }

  public long getRequestId() {
    return requestId;
  }

  public int getBrowserContextId() {
    return browserContextId;
  }

  public String getNewLocation() {
    return newLocation;
  }

  public String getURL() {
    return url;
  }

  public String getMethod() {
    return method;
  }

  public int getResponseCode() {
    return responseCode;
  }

  @Override
  public String toString() {
    // Strings print without quotes, so a null URL shows as url=null.
    return "OnBeforeRedirectMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", browserContextId=" + browserContextId +
           ", requestId=" + requestId +
           ", url=" + url +
           ", method=" + method +
           ", responseCode=" + responseCode +
           ", newLocation=" + newLocation +
           '}';
  }
}

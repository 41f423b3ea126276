/*
 * Records the outcome of one request in a browser context: the ids, URL and method, plus three
 * ints, which are the response code, a status and an error code. The full constructor sets all of
 * them, and after that they are only read. The uid-only constructor leaves them at 0 or null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnCompletedMessage extends DataMessage {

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
  private int status;
  @MessageField
  private int errorCode;

  public OnCompletedMessage(int uid) {
    super(uid);
  }

  /**
   * responseCode, status and errorCode are three adjacent ints, so their order must match the
   * caller's. A swap still compiles but mixes up the values.
   */
  public OnCompletedMessage(int uid, int browserContextId, long requestId, String url,
                            String method, int responseCode, int status, int errorCode) {
    super(uid);
    this.browserContextId = browserContextId;
    this.requestId = requestId;
    this.url = url;
    this.method = method;
    this.responseCode = responseCode;
    this.status = status;
    this.errorCode = errorCode;
  }

  public long getRequestId() {
    return requestId;
  }

  public int getBrowserContextId() {
    return browserContextId;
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
  public int getStatus() {
    return status;
  }
  public int getErrorCode() {
    return errorCode;
  }

  @Override
  public String toString() {
    return "OnCompletedMessage{" +
            "type=" + getType() +
            ", uid=" + getUID() +
            ", browserContextId=" + browserContextId +
            ", requestId=" + requestId +
            ", url=" + url +
            ", method=" + method +
            ", responseCode=" + responseCode +
            ", status=" + status +
            ", errorCode=" + errorCode +
            '}';
  }
}

/*
 * Carries one chunk of received response bytes for a request, together with the browser context
 * id, request id, URL, method, charset and MIME type that describe it. The full constructor sets
 * all seven fields at once, and the getters read them back unchanged.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnDataReceivedMessage extends DataMessage {
  @MessageField
  private int browserContextId;
  @MessageField
  private long requestId;
  @MessageField
  private String url;
  @MessageField
  private String method;
  @MessageField
  private String charset;
  @MessageField
  private String mimeType;
  @MessageField
  private byte[] data;

  /**
   * Leaves both ids at 0 and every string and the data array at null.
   */
  public OnDataReceivedMessage(int uniqueID) {
    super(uniqueID);
  }

  public OnDataReceivedMessage(int uniqueID, int browserContextID, long requestId, String url,
                               String method, String charset, String mimeType, byte[] data) {
    super(uniqueID);
    this.browserContextId = browserContextID;
    this.requestId = requestId;
    this.url = url;
    this.method = method;
    this.charset = charset;
    this.mimeType = mimeType;
    this.data = data;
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

  public String getCharset() {
    return charset;
  }

  public String getMimeType() {
    return mimeType;
  }

  /**
   * Returns the stored array itself, not a copy, so writes through it change this message's data.
   */
  public byte[] getData() {
    return data;
  }

  @Override
  public String toString() {
    // Prints the byte count of data instead of its contents.
    return "OnDataReceivedMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", browserContextId=" + browserContextId +
           ", requestId=" + requestId +
           ", url=" + url +
           ", method=" + method +
           ", charset=" + charset +
           ", mimeType=" + mimeType +
           ", data: size = " + data.length +
           '}';
  }
}

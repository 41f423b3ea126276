/*
 * Holds one request's data: the context and request ids, URL, method, a new location, raw upload
 * bytes, a file list string, and original and override headers. URL, method and original headers
 * are fixed once the message is built. The new location, upload data, file list and override
 * headers each have a setter, so a holder can replace the request's target, body and headers.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.util.Arrays;

public class OnBeforeURLRequestMessage extends DataMessage {

  @MessageField
  private int browserContextId;
  @MessageField
  private long requestId;
  @MessageField
  private String url;
  @MessageField
  private String method;
  @MessageField
  private String newLocation;
  @MessageField
  private byte[] uploadData;
  @MessageField
  private String fileList;
  @MessageField
  private String originalHeaders;
  @MessageField
  private String overrideHeaders;


  public OnBeforeURLRequestMessage(int uid) {
    super(uid);
  }

  public OnBeforeURLRequestMessage(int uid, int browserContextId, long requestId, String url,
                                   String method, String newLocation, byte[] uploadData,
                                   String fileList, String originalHeaders,
                                   String overrideHeaders) {
    super(uid);
    this.browserContextId = browserContextId;
    this.requestId = requestId;
    this.url = url;
    this.method = method;
    this.newLocation = newLocation;
    // Stores a clone of the given bytes, so later changes to the caller's array do not reach this
    // message; the argument must not be null.
    this.uploadData = uploadData.clone();
    this.fileList   = fileList;
    this.originalHeaders = originalHeaders;
    this.overrideHeaders = overrideHeaders;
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

  public String getNewLocation() {
    return newLocation;
  }

  public void setNewLocation(String newLocation) {
    this.newLocation = newLocation;
  }

  /**
   * Clones the array in the same way as the constructor.
   */
  public void setUploadData(byte[] data) {
    this.uploadData = data.clone();
  }

  /**
   * Returns the stored array itself, not a clone.
   */
  public byte[] getUploadData() {
    return uploadData;
  }

  public void setFileList(String fileList) {
    this.fileList = fileList;
  }

  public String getFileList() {
    return fileList;
  }

  public String getOriginalHeaders() {
    return originalHeaders;
  }

  public String getMethod() {
    return method;
  }

  public String getOverrideHeaders() {
    return overrideHeaders;
  }

  public void setOverrideHeaders(String overrideHeaders) {
    this.overrideHeaders = overrideHeaders;
  }

  @Override
  public String toString() {
    // Prints the upload bytes through Arrays.toString, so bytes 72 and 105 show as
    // uploadData='[72, 105]'.
    return "OnBeforeURLRequestMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", browserContextId=" + browserContextId +
           ", requestId=" + requestId +
           ", url=" + url +
           ", method=" + method +
           ", newLocation=" + newLocation +
           ", uploadData='" + Arrays.toString(uploadData) + '\'' +
           ", fileList='" + fileList + '\'' +
           ", originalHeaders='" + originalHeaders + '\'' +
           ", overrideHeaders='" + overrideHeaders + '\'' +
           '}';
  }
}

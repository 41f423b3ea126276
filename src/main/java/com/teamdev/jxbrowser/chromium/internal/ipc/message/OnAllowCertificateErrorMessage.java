/*
 * Holds the details of a certificate error: a callback id, a URL, an int error code, an int
 * resource type and the certificate as a String. The full constructor sets every field, and after
 * that the fields are only read through getters. The uid-only constructor leaves them at 0 or
 * null. toString prints each field and quotes the two strings.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnAllowCertificateErrorMessage extends DataMessage {

  @MessageField
  private int callbackId;
  @MessageField
  private String url;
  @MessageField
  private int certError;
  @MessageField
  private int resourceType;
  @MessageField
  private String cert;

  public OnAllowCertificateErrorMessage(int uid) {
    super(uid);
  }

  public OnAllowCertificateErrorMessage(int uid, int callbackId, String url, int certError,
                                        int resourceType, final String cert) {
    super(uid);
    this.callbackId = callbackId;
    this.url = url;
    this.certError = certError;
    this.resourceType = resourceType;
    this.cert = cert;
  }

  public int getCallbackID() {
    return callbackId;
  }

  public String getURL() {
    return url;
  }

  public int getCertError() {
    return certError;
  }

  public int getResourceType() {
    return resourceType;
  }

  public String getCert() {
    return cert;
  }

  @Override
  public String toString() {
    return "OnAllowCertificateErrorMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", callbackId=" + callbackId +
           ", url='" + url + '\'' +
           ", certError=" + certError +
           ", resourceType=" + resourceType +
           ", cert='" + cert + '\'' +
           '}';
  }
}

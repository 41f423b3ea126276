/*
 * Pairs a URL, its cookie string and a browser context id with a boolean canGetCookies flag. The
 * URL, cookies and context id are fixed at construction, and canGetCookies is the only field that
 * can change. A holder can set the answer through setCanGetCookies, and the message then carries
 * that value.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnCanGetCookiesMessage extends DataMessage {

  @MessageField
  private String url;
  @MessageField
  private String cookies;
  @MessageField
  private int browserContextId;
  @MessageField
  private boolean canGetCookies;

  public OnCanGetCookiesMessage(int uid) {
    super(uid);
  }

  public OnCanGetCookiesMessage(int uid, String url, String cookies, int browserContextId,
                                boolean canGetCookies) {
    super(uid);
    this.url = url;
    this.cookies = cookies;
    this.browserContextId = browserContextId;
    this.canGetCookies = canGetCookies;
  }

  public int getBrowserContextId() {
    return browserContextId;
  }

  public String getURL() {
    return url;
  }

  public String getCookies() {
    return cookies;
  }

  public boolean canGetCookies() {
    return canGetCookies;
  }

  /**
   * Overwrites the flag given to the constructor; the uid-only constructor starts it at false.
   */
  public void setCanGetCookies(boolean canGetCookies) {
    this.canGetCookies = canGetCookies;
  }

  @Override
  public String toString() {
    return "OnCanGetCookiesMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", url='" + url + '\'' +
           ", cookies='" + cookies + '\'' +
           ", browserContextId=" + browserContextId +
           ", canGetCookies=" + canGetCookies +
           '}';
  }
}

/*
 * Pairs a URL, its cookie string and a browser context id with a boolean canSetCookies flag. The
 * URL, cookies and context id are fixed at construction, and canSetCookies is the only field that
 * can change. A holder can set the answer through setCanSetCookies, and the message then carries
 * that value.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnCanSetCookiesMessage extends DataMessage {

  @MessageField
  private String url;
  @MessageField
  private String cookies;
  @MessageField
  private int browserContextId;
  @MessageField
  private boolean canSetCookies;

  public OnCanSetCookiesMessage(int uid) {
    super(uid);
  }

  public OnCanSetCookiesMessage(int uid, String url, String cookies, int browserContextId,
                                boolean canSetCookies) {
    super(uid);
    this.url = url;
    this.cookies = cookies;
    this.browserContextId = browserContextId;
    this.canSetCookies = canSetCookies;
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

  public boolean canSetCookies() {
    return canSetCookies;
  }

  /**
   * Overwrites the flag given to the constructor; the uid-only constructor starts it at false.
   */
  public void setCanSetCookies(boolean canSetCookies) {
    this.canSetCookies = canSetCookies;
  }

  @Override
  public String toString() {
    return "OnCanSetCookiesMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", url='" + url + '\'' +
           ", cookies='" + cookies + '\'' +
           ", browserContextId=" + browserContextId +
           ", canSetCookies=" + canSetCookies +
           '}';
  }
}

/*
 * Carries a single int request id, set by the two-argument constructor or left at 0 by the
 * uid-only one; toString prints only that id, without type or uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnCacheClearMessage extends DataMessage {

  @MessageField
  private int requestId;

  public OnCacheClearMessage(int uid) {
    super(uid);
  }

  public OnCacheClearMessage(int uid, int requestId) {
    super(uid);
    this.requestId = requestId;
  }

  public int getRequestId() {
    return requestId;
  }

  @Override
  public String toString() {
    return "OnCacheClearMessage{" +
           ", requestId=" + requestId +
           '}';
  }
}

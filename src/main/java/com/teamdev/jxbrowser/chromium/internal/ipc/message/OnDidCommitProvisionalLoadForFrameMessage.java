/*
 * Holds the frame id, URL, main-frame flag and integer transition type of a committed frame load.
 * The full constructor sets them all at once, the id-only one leaves them at 0, null and false,
 * and plain getters read them back.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnDidCommitProvisionalLoadForFrameMessage extends DataMessage {
  @MessageField
  private long frameId;
  @MessageField
  private String url;
  @MessageField
  private boolean isMainFrame;
  @MessageField
  private int transitionType;

  public OnDidCommitProvisionalLoadForFrameMessage(int uniqueID) {
    super(uniqueID);
  }

  /**
   * transitionType is stored as given, with no check on its value.
   */
  public OnDidCommitProvisionalLoadForFrameMessage(int uniqueID, long frameId, String url, boolean isMainFrame,
                                                   int transitionType) {
    super(uniqueID);
    this.frameId = frameId;
    this.url = url;
    this.isMainFrame = isMainFrame;
    this.transitionType = transitionType;
  }

  public long getFrameId() {
    return frameId;
  }

  public boolean isMainFrame() {
    return isMainFrame;
  }

  public String getURL() {
    return url;
  }

  public int getTransitionType() {
    return transitionType;
  }

  @Override
  public String toString() {
    // Wraps url in single quotes, so an empty URL still shows in the output as '' and a null one
    // as 'null'.
    return "OnDidCommitProvisionalLoadForFrameMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", frameId=" + frameId +
           ", isMainFrame=" + isMainFrame +
           ", transitionType=" + transitionType +
           ", url='" + url + '\'' +
           '}';
  }
}

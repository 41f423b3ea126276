/*
 * Signals a finished frame load with the frame id, validated URL and main-frame flag. These are
 * set by the full constructor, or left at 0, null and false by the id-only one.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnDidFinishLoadMessage extends DataMessage {
  @MessageField
  private long frameId;
  @MessageField
  private String validatedURL;
  @MessageField
  private boolean isMainFrame;

  public OnDidFinishLoadMessage(int uniqueID) {
    super(uniqueID);
  }

  /**
   * Stores the three values as given; a null validatedURL is kept and later printed as 'null'.
   */
  public OnDidFinishLoadMessage(int uniqueID, long frameId, String validatedURL, boolean isMainFrame) {
    super(uniqueID);
    this.frameId = frameId;
    this.validatedURL = validatedURL;
    this.isMainFrame = isMainFrame;
  }

  public long getFrameId() {
    return frameId;
  }

  public boolean isMainFrame() {
    return isMainFrame;
  }

  public String getValidatedURL() {
    return validatedURL;
  }

  @Override
  public String toString() {
    return "OnDidFinishLoadMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", frameId=" + frameId +
           ", isMainFrame=" + isMainFrame +
           ", validatedURL='" + validatedURL + '\'' +
           '}';
  }
}

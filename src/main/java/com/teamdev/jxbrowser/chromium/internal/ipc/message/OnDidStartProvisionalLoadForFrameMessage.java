/*
 * Announces the start of a provisional frame load with the frame id, its parent frame id, a
 * main-frame flag, the validated URL and whether the load is an error page. The full constructor
 * sets all five fields, the id-only one leaves them at 0, false and null, and plain getters read
 * them back.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnDidStartProvisionalLoadForFrameMessage extends DataMessage {
  @MessageField
  private long   frameId;
  @MessageField
  private long   parentFrameId;
  @MessageField
  private boolean isMainFrame;
  @MessageField
  private String validatedURL;
  @MessageField
  private boolean isErrorPage;

  public OnDidStartProvisionalLoadForFrameMessage(int uniqueID) {
    super(uniqueID);
  }

  /**
   * frameId and parentFrameId are both longs, so swapping them compiles and silently stores the
   * wrong ids; keep the frame's own id first.
   */
  public OnDidStartProvisionalLoadForFrameMessage(int uniqueID, long frameId, long parentFrameId,
                                                  boolean isMainFrame, String validatedURL,
                                                  boolean isErrorPage) {
    super(uniqueID);
    this.frameId = frameId;
    this.parentFrameId = parentFrameId;
    this.isMainFrame = isMainFrame;
    this.validatedURL = validatedURL;
    this.isErrorPage = isErrorPage;
  }

  public long getFrameId() {
    return frameId;
  }

  public long getParentFrameId() {
    return parentFrameId;
  }

  public boolean isMainFrame() {
    return isMainFrame;
  }

  public String getValidatedURL() {
    return validatedURL;
  }

  public boolean isErrorPage() {
    return isErrorPage;
  }

  @Override
  public String toString() {
    // Lists the fields in declaration order, quoting only the URL.
    return "OnDidStartProvisionalLoadForFrameMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", frameId=" + frameId +
           ", parentFrameId=" + parentFrameId +
           ", isMainFrame=" + isMainFrame +
           ", validatedURL='" + validatedURL + '\'' +
           ", isErrorPage=" + isErrorPage +
           '}';
  }
}

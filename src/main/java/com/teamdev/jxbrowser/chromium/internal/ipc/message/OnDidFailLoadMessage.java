/*
 * Describes a failed frame load: the frame id, whether it is the main frame, the validated URL,
 * and an integer error code with its text description. The full constructor fills every field, the
 * id-only one leaves them at defaults, and the getters return them unchanged.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnDidFailLoadMessage extends DataMessage {
  @MessageField
  private long frameId;
  @MessageField
  private String validatedURL;
  @MessageField
  private boolean isMainFrame;
  @MessageField
  private int errorCode;
  @MessageField
  private String errorDescription;

  public OnDidFailLoadMessage(int uniqueID) {
    super(uniqueID);
  }

  /**
   * Takes validatedURL before isMainFrame; errorCode and errorDescription are stored as given,
   * with no range or null check.
   */
  public OnDidFailLoadMessage(int uniqueID, long frameId, String validatedURL, boolean isMainFrame,
                              int errorCode, String errorDescription) {
    super(uniqueID);
    this.frameId = frameId;
    this.validatedURL = validatedURL;
    this.isMainFrame = isMainFrame;
    this.errorCode = errorCode;
    this.errorDescription = errorDescription;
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

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorDescription() {
    return errorDescription;
  }

  @Override
  public String toString() {
    // Both string fields are quoted, so an empty value prints as '' and stays distinguishable from
    // a missing one.
    return "OnDidFailLoadMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", frameId=" + frameId +
           ", validatedURL='" + validatedURL + '\'' +
           ", isMainFrame=" + isMainFrame +
           ", errorCode=" + errorCode +
           ", errorDescription='" + errorDescription + '\'' +
           '}';
  }
}

/*
 * Describes a provisional frame load that failed: the frame id, a main-frame flag, the validated
 * URL, and an integer error code with its description. The full constructor sets all five fields,
 * the id-only one leaves them at 0, false and null, and the getters return the stored values.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnDidFailProvisionalLoadMessage extends DataMessage {
  @MessageField
  private long frameId;
  @MessageField
  private boolean isMainFrame;
  @MessageField
  private String validatedURL;
  @MessageField
  private int errorCode;
  @MessageField
  private String errorDescription;

  public OnDidFailProvisionalLoadMessage(int uniqueID) {
    super(uniqueID);
  }

  /**
   * Takes isMainFrame before validatedURL, the reverse of OnDidFailLoadMessage; because the two
   * types differ, a mixed-up call fails to compile rather than storing wrong values.
   */
  public OnDidFailProvisionalLoadMessage(int uniqueID, long frameId, boolean isMainFrame,
                                         String validatedURL, int errorCode, String errorDescription) {
    super(uniqueID);
    this.frameId = frameId;
    this.isMainFrame = isMainFrame;
    this.validatedURL = validatedURL;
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
    // Prints the fields in declaration order, with the two strings in single quotes.
    return "OnDidFailProvisionalLoadMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", frameId=" + frameId +
           ", isMainFrame=" + isMainFrame +
           ", validatedURL='" + validatedURL + '\'' +
           ", errorCode=" + errorCode +
           ", errorDescription='" + errorDescription + '\'' +
           '}';
  }
}

/*
 * Reports that a frame's document loaded, carrying the frame id and whether it is the main frame.
 * Both are set by the full constructor, or left at 0 and false by the id-only one.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnDocumentLoadedInFrameMessage extends DataMessage {
  @MessageField
  private long frameId;
  @MessageField
  private boolean isMainFrame;

  public OnDocumentLoadedInFrameMessage(int uniqueID) {
    super(uniqueID);
  }

  public OnDocumentLoadedInFrameMessage(int uniqueID, long frameId, boolean isMainFrame) {
    super(uniqueID);
    this.frameId = frameId;
    this.isMainFrame = isMainFrame;
  }

  public long getFrameId() {
    return frameId;
  }

  public boolean isMainFrame() {
    return isMainFrame;
  }

  @Override
  public String toString() {
    return "OnDocumentLoadedInFrameMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", frameId=" + frameId +
           ", isMainFrame=" + isMainFrame +
           '}';
  }
}

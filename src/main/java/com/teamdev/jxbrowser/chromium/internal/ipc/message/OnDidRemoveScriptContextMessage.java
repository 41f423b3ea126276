/*
 * Reports a removed script context by frame id and world id, the same pair that
 * OnDidCreateScriptContextMessage carries, minus the context pointer.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnDidRemoveScriptContextMessage extends DataMessage {
  @MessageField
  private long frameId;
  @MessageField
  private long worldId;

  /**
   * No method here assigns frameId or worldId, so they start at 0.
   */
  public OnDidRemoveScriptContextMessage(int uniqueID) {
    super(uniqueID);
  }

  public long getFrameId() {
    return frameId;
  }

  public long getWorldId() {
    return worldId;
  }

  @Override
  public String toString() {
    return "OnDidRemoveScriptContextMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", frameId=" + frameId +
           ", worldId=" + worldId +
           '}';
  }
}

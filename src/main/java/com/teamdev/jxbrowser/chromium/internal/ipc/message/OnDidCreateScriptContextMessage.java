/*
 * Reports a created script context by frame id, world id and a context pointer value, all held as
 * longs and exposed only through getters.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnDidCreateScriptContextMessage extends DataMessage {
  @MessageField
  private long frameId;
  @MessageField
  private long worldId;
  @MessageField
  private long contextPtr;

  /**
   * No method in this class assigns frameId, worldId or contextPtr, so here they start at 0.
   */
  public OnDidCreateScriptContextMessage(int uniqueID) {
    super(uniqueID);
  }

  public long getFrameId() {
    return frameId;
  }

  public long getWorldId() {
    return worldId;
  }

  public long getContextPtr() {
    return contextPtr;
  }

  @Override
  public String toString() {
    return "OnDidCreateScriptContextMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", frameId=" + frameId +
           ", worldId=" + worldId +
           ", contextPtr=" + contextPtr +
           '}';
  }
}

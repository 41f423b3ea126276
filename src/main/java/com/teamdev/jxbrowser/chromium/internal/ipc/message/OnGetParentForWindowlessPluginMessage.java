/*
 * Holds one long handle value, set at construction or later through setHandle, and 0 after the
 * id-only constructor.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnGetParentForWindowlessPluginMessage extends DataMessage {

  @MessageField
  private long handle;

  public OnGetParentForWindowlessPluginMessage(int uniqueID) {
    super(uniqueID);
  }

  public OnGetParentForWindowlessPluginMessage(int uniqueID, long handle) {
    super(uniqueID);
    this.handle = handle;
  }

  public long getHandle() {
    return handle;
  }

  /**
   * Overwrites the handle unconditionally; 0 is stored like any other value.
   */
  public void setHandle(long handle) {
    this.handle = handle;
  }

  @Override
  public String toString() {
    return "OnGetParentForWindowlessPluginMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", handle=" + handle +
           '}';
  }
}

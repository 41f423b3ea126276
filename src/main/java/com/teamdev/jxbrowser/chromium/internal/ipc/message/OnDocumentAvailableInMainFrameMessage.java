/*
 * A notice extending CommonMessage that carries nothing beyond the type and unique id it prints.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnDocumentAvailableInMainFrameMessage extends CommonMessage {

  public OnDocumentAvailableInMainFrameMessage(int uniqueID) {
    super(uniqueID);
  }

  @Override
  public String toString() {
    return "OnDocumentAvailableInMainFrameMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           '}';
  }
}

/*
 * A notice extending CommonMessage with no fields of its own; toString prints only the type and
 * unique id.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnFocusedMessage extends CommonMessage {

  public OnFocusedMessage(int uniqueID) {
    super(uniqueID);
  }

  @Override
  public String toString() {
    return "OnFocusedMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           '}';
  }
}

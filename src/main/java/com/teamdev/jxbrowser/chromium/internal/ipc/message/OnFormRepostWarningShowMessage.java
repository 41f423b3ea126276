/*
 * A notice extending CommonMessage with no fields of its own, printed with just its type and
 * unique id.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnFormRepostWarningShowMessage extends CommonMessage {

  public OnFormRepostWarningShowMessage(int uniqueID) {
    super(uniqueID);
  }

  @Override
  public String toString() {
    return "OnFormRepostWarningShowMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           '}';
  }
}

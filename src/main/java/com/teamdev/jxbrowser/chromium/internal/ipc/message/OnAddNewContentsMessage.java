/*
 * Carries the data for adding new contents: a channel id, an initial bounds rectangle and an int
 * disposition code. Values come from the full constructor, or stay at 0 and null after the
 * uid-only one. Readers get a copy of the bounds and an enum decoded from the code.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.awt.Rectangle;

public class OnAddNewContentsMessage extends DataMessage {

  @MessageField
  private int channelId;
  @MessageField
  private Rectangle initialBounds;
  @MessageField
  private int disposition;

  public OnAddNewContentsMessage(int uid) {
    super(uid);
  }

  public OnAddNewContentsMessage(int uid, int channelId, Rectangle initialBounds, int disposition) {
    super(uid);
    this.channelId = channelId;
    this.initialBounds = initialBounds;
    this.disposition = disposition;
  }

  public int getChannelId() {
    return channelId;
  }

  public Rectangle getInitialBounds() {
    return new Rectangle(initialBounds);
  }

  /**
   * Uses the stored int as an index into the eleven constants, so the enum's order must match the
   * sender's codes. For example, 4 gives NEW_FOREGROUND_TAB, while 11 or more falls back to
   * UNKNOWN.
   */
  public WindowOpenDisposition getDisposition() {
    WindowOpenDisposition[] values = WindowOpenDisposition.values();
    if (values.length > disposition) {
      return values[disposition];
    } else {
      return WindowOpenDisposition.UNKNOWN;
    }
  }

  @Override
  public String toString() {
    return "OnAddNewContentsMessage{type=" + getType() + ", uid=" + getUID() +
           ", initialBounds=" + initialBounds +
           ", disposition=" + disposition +
           '}';
  }

  public enum WindowOpenDisposition {
    UNKNOWN,
    SUPPRESS_OPEN,
    CURRENT_TAB,
    SINGLETON_TAB,
    NEW_FOREGROUND_TAB,
    NEW_BACKGROUND_TAB,
    NEW_POPUP,
    NEW_WINDOW,
    SAVE_TO_DISK,
    OFF_THE_RECORD,
    IGNORE_ACTION
  }
}

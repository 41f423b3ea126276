/*
 * Holds one console entry: an int level, the message text, a line number and a source id string.
 * Values come only from the full constructor and are read through getters. The uid-only
 * constructor leaves the level and line number at 0 and both strings null, which toString prints
 * as message='null'.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnConsoleMessage extends DataMessage {

  @MessageField
  private int level;
  @MessageField
  private String message;
  @MessageField
  private int lineNumber;
  @MessageField
  private String sourceId;

  public OnConsoleMessage(int uid) {
    super(uid);
  }

  public OnConsoleMessage(int uid, int level, String message, int lineNumber, String sourceId) {
    super(uid);
    this.level = level;
    this.message = message;
    this.lineNumber = lineNumber;
    this.sourceId = sourceId;
  }

  public int getLevel() {
    return level;
  }

  public String getMessage() {
    return message;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public String getSourceId() {
    return sourceId;
  }

  @Override
  public String toString() {
    return "OnConsoleMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", level=" + level +
           ", message='" + message + '\'' +
           ", lineNumber=" + lineNumber +
           ", sourceId='" + sourceId + '\'' +
           '}';
  }
}

/*
 * Carries function names as a single string, supplied at construction or replaced later through
 * setFunctionNames; the id-only constructor leaves it null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnGetJSFunctionsMessage extends DataMessage {
  @MessageField
  private String functionNames;

  public OnGetJSFunctionsMessage(int uniqueID) {
    super(uniqueID);
  }

  public OnGetJSFunctionsMessage(int uniqueID, String functionNames) {
    super(uniqueID);
    this.functionNames = functionNames;
  }

  public String getFunctionNames() {
    return functionNames;
  }

  /**
   * Replaces the whole string; nothing is parsed or split here.
   */
  public void setFunctionNames(String functionNames) {
    this.functionNames = functionNames;
  }

  @Override
  public String toString() {
    return "OnGetJSFunctionsMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", functionNames='" + functionNames + '\'' +
           '}';
  }
}

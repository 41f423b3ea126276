/*
 * Wraps a packed integer of modifier flags and reports whether each modifier is down by testing
 * one bit of it.
 */
package com.teamdev.jxbrowser.chromium.internal;

public class NativeModifiers {
  private final int modifiers;

  public NativeModifiers(int modifiers) {
    this.modifiers = modifiers;
  }

  /**
   * Each check tests a single bit, so several modifiers can be down at once; a value of 0 reports
   * none down.
   */
  public boolean isAltDown() {
    return (modifiers & 4) != 0;
  }

  public boolean isAltGraphDown() {
    return (modifiers & 0x8000) != 0;
  }

  public boolean isShiftDown() {
    return (modifiers & 1) != 0;
  }

  public boolean isControlDown() {
    return (modifiers & 2) != 0;
  }

  public boolean isMetaDown() {
    return (modifiers & 8) != 0;
  }

}

/*
 * Describes a cursor change: an int cursor type, raw pixel bytes with their width and height, and
 * a hotspot point. The full constructor sets every value, and the getters then read them. No
 * setter exists, so nothing changes after construction.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnCursorChangeMessage extends DataMessage {

  @MessageField
  private int cursorType;
  @MessageField
  private byte[] pixels;
  @MessageField
  private int width;
  @MessageField
  private int height;
  @MessageField
  private int hotspotX;
  @MessageField
  private int hotspotY;

  public OnCursorChangeMessage(int uid) {
    super(uid);
  }

  public OnCursorChangeMessage(int uid, int cursorType, byte[] pixels, int width, int height,
                               int hotspotX, int hotspotY) {
    super(uid);
    this.cursorType = cursorType;
    // Keeps the caller's array as given, without a clone, and getPixels returns that same array.
    this.pixels = pixels;
    this.width = width;
    this.height = height;
    this.hotspotX = hotspotX;
    this.hotspotY = hotspotY;
  }

  public int getCursorType() {
    return cursorType;
  }

  public byte[] getPixels() {
    return pixels;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getHotspotX() {
    return hotspotX;
  }

  public int getHotspotY() {
    return hotspotY;
  }

  @Override
  public String toString() {
    // Prints the length of the pixel array rather than its bytes, so a 4096-byte array shows as
    // pixelsLength=4096.
    return "OnCursorChangeMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", cursorType=" + cursorType +
           ", pixelsLength=" + pixels.length +
           ", width=" + width +
           ", height=" + height +
           ", hotspotX=" + hotspotX +
           ", hotspotY=" + hotspotY +
           '}';
  }
}

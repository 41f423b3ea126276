/*
 * Holds an int media type and a devices string, which are only read through getters here. A
 * deviceIndex is only written through setDeviceIndex and otherwise stays 0.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnGetDefaultMediaStreamDeviceMessage extends DataMessage {
  @MessageField
  private int mediaType;
  @MessageField
  private String devices;
  @MessageField
  private int deviceIndex;

  public OnGetDefaultMediaStreamDeviceMessage(int uniqueID) {
    super(uniqueID);
  }

  public int getMediaType() {
    return mediaType;
  }

  public String getDevices() {
    return devices;
  }

  /**
   * No range check: any int, including a negative one or one past the number of devices, is
   * stored.
   */
  public void setDeviceIndex(int deviceIndex) {
    this.deviceIndex = deviceIndex;
  }

  @Override
  public String toString() {
    return "OnGetDefaultMediaStreamDeviceMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", mediaType=" + mediaType +
           ", devices='" + devices + '\'' +
           ", deviceIndex=" + deviceIndex +
           '}';
  }
}

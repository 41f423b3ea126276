/*
 * Holds the values describing a shared memory region: process ID, handle, capacity, file path, a
 * Dimension size and a device scale factor. All are fixed at construction and exposed through
 * getters only.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.awt.Dimension;

public class SharedMemory {

  private final long pid;
  private final long handle;
  private final int capacity;

  private final Dimension size;
  private final String memoryFilePath;
  private final double deviceScaleFactor;

  public SharedMemory(long pid, long handle, int capacity, Dimension size, String memoryPath
      , double deviceScaleFactor) {
    this.pid = pid;
    this.handle = handle;
    this.capacity = capacity;
    this.size = size;
    this.memoryFilePath = memoryPath;
    this.deviceScaleFactor = deviceScaleFactor;
  }

  public long getPid() {
    return pid;
  }

  public long getHandle() {
    return handle;
  }

  public int getCapacity() {
    return capacity;
  }

  public Dimension getSize() {
    return size;
  }

  public String getMemoryFilePath() {
    return memoryFilePath;
  }

  /**
   * Width and height read through to the stored Dimension, which the constructor keeps as passed
   * rather than copying, so later changes to that Dimension object show here.
   */
  public int getWidth() {
    return size.width;
  }

  public int getHeight() {
    return size.height;
  }

  public double getDeviceScaleFactor() {
    return deviceScaleFactor;
  }

}

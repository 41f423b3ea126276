/*
 * Describes one download's state: its id, source URL, MIME type and target file, the paused,
 * canceled and completed flags, and the speed, byte and percent counters. The full constructor
 * sets every field. The uid-only constructor leaves numbers at zero, flags false and strings null.
 * Only the destination file can be changed after construction, through setDestinationFile, so the
 * destination path is the one value a holder can replace.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnBeforeDownloadMessage extends DataMessage {

  @MessageField
  private int id;
  @MessageField
  private String url;
  @MessageField
  private String mimeType;
  @MessageField
  private String destinationFile;
  @MessageField
  private boolean isPaused;
  @MessageField
  private boolean isCanceled;
  @MessageField
  private boolean isCompleted;
  /**
   * currentSpeed, totalBytes and receivedBytes are longs, so byte counts above the int range fit;
   * percentComplete stays an int.
   */
  @MessageField
  private long currentSpeed;
  @MessageField
  private long totalBytes;
  @MessageField
  private long receivedBytes;
  @MessageField
  private int percentComplete;

  public OnBeforeDownloadMessage(int uid) {
    super(uid);
  }

  public OnBeforeDownloadMessage(int uid, int id, String url, String mimeType,
                                 String destinationFile, boolean isPaused, boolean isCanceled,
                                 boolean isCompleted, long currentSpeed, long totalBytes,
                                 long receivedBytes, int percentComplete) {
    super(uid);
    this.id = id;
    this.url = url;
    this.mimeType = mimeType;
    this.destinationFile = destinationFile;
    this.isPaused = isPaused;
    this.isCanceled = isCanceled;
    this.isCompleted = isCompleted;
    this.currentSpeed = currentSpeed;
    this.totalBytes = totalBytes;
    this.receivedBytes = receivedBytes;
    this.percentComplete = percentComplete;
  }

  public int getID() {
    return id;
  }

  public String getURL() {
    return url;
  }

  public String getMimeType() {
    return mimeType;
  }

  public String getDestinationFile() {
    return destinationFile;
  }

  public boolean isPaused() {
    return isPaused;
  }

  public boolean isCompleted() {
    return isCompleted;
  }

  public long getCurrentSpeed() {
    return currentSpeed;
  }

  public long getTotalBytes() {
    return totalBytes;
  }

  public long getReceivedBytes() {
    return receivedBytes;
  }

  public int getPercentComplete() {
    return percentComplete;
  }

  public boolean isCanceled() {
    return isCanceled;
  }

  /**
   * This is the only setter, and toString shows the new path once it is set.
   */
  public void setDestinationFile(String destinationFile) {
    this.destinationFile = destinationFile;
  }

  @Override
  public String toString() {
    // Lists every field and quotes the four strings; flags and counters print bare, for example
    // totalBytes=1048576.
    return "OnBeforeDownloadMessage{" +
           "type=" + getType() +
           ", uid=" + getUID() +
           ", id=" + id +
           ", url='" + url + '\'' +
           ", mimeType='" + mimeType + '\'' +
           ", destinationFile='" + destinationFile + '\'' +
           ", isPaused=" + isPaused +
           ", isCanceled=" + isCanceled +
           ", isCompleted=" + isCompleted +
           ", currentSpeed=" + currentSpeed +
           ", totalBytes=" + totalBytes +
           ", receivedBytes=" + receivedBytes +
           ", percentComplete=" + percentComplete +
           '}';
  }
}

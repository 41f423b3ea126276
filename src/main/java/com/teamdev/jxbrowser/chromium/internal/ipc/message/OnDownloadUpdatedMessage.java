/*
 * Snapshot of one download's state: its int id, URL, MIME type and destination file, three status
 * flags for paused, canceled and completed, the current speed, total and received byte counts and
 * a percent value. The full constructor sets every field from its parameters in order, and the
 * id-only constructor leaves numbers at 0, flags false and strings null. Getters return the stored
 * values with nothing derived.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnDownloadUpdatedMessage extends DataMessage {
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
  @MessageField
  private long currentSpeed;
  @MessageField
  private long totalBytes;
  @MessageField
  private long receivedBytes;
  /**
   * Stored apart from the byte counts; for example, receivedBytes 50 and totalBytes 200 do not
   * make this 25, the caller must pass it.
   */
  @MessageField
  private int percentComplete;

  public OnDownloadUpdatedMessage(int uniqueID) {
    super(uniqueID);
  }

  /**
   * The three adjacent booleans and three adjacent longs are positional, so a swapped pair
   * compiles and stores the wrong flag or count; match isPaused, isCanceled, isCompleted and
   * currentSpeed, totalBytes, receivedBytes.
   */
  public OnDownloadUpdatedMessage(int uniqueID, int id, String url, String mimeType, String destinationFile,
                                  boolean isPaused, boolean isCanceled, boolean isCompleted, long currentSpeed,
                                  long totalBytes, long receivedBytes, int percentComplete) {
    super(uniqueID);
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

  public boolean isCanceled() {
    return isCanceled;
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

  @Override
  public String toString() {
    return "OnDownloadUpdatedMessage{" +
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

/*
 * Tracks one download's progress and lets callers pause, resume or cancel it. Updates arrive on
 * the event channel, where the nested channel listener passes download-update messages to handle.
 * handle copies state only from messages carrying this item's ID and queues one notification per
 * registered listener on the item's own event queue. Control requests go out on the separate send
 * channel as state-change messages tagged with the item ID. Once an update reports completion or
 * cancellation, the item drops its listeners, detaches from the event channel and disposes its
 * queue, so from then on the getters keep returning the final state.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.DownloadItem;
import com.teamdev.jxbrowser.chromium.events.DownloadEvent;
import com.teamdev.jxbrowser.chromium.events.DownloadListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ChangeDownloadStateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDownloadUpdatedMessage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is a mutable wrapper for {@link com.teamdev.jxbrowser.chromium.DownloadItem}
 * It allows to update the state of downloading
 */
public class MutableDownloadItem implements DownloadItem {

  /**
   * Inbound channel: the update listener is added in the constructor and removed only by a
   * terminal update in handle.
   */
  private final Channel eventChannel;
  private final EventQueue eventQueue;
  /**
   * addDownloadListener refuses duplicates, and handle iterates an ArrayList snapshot of this list
   * rather than the list itself.
   */
  private final List<DownloadListener> downloadListeners;
  /**
   * Held weakly, so the item does not keep the browser reachable; getBrowser returns null once the
   * browser has been collected.
   */
  private final WeakReference<Browser> browserRef;
  /**
   * Matched against the ID of every incoming update message; updates for other downloads share the
   * channel and are ignored.
   */
  private final int itemId;
  private final String url;
  private final String mimeType;
  /**
   * These progress fields start from the constructor arguments and are overwritten together by
   * each matching update.
   */
  private boolean isCompleted;
  private boolean isPaused;
  private boolean isCanceled;
  private long currentSpeed;
  private long totalBytes;
  private long receivedBytes;
  private int percentComplete;
  /**
   * Outbound channel used only by pause, resume and cancel; the item never reads from it.
   */
  private final Channel sendChannel;
  private final ChannelListener channelListener;
  private File destinationFile;

  /**
   * The item subscribes to update messages at once. It unsubscribes when an update reports
   * completion or cancellation.
   */
  public MutableDownloadItem(final Browser browser, final Channel eventChannel, final Channel sendChannel, final File destinationFile,
                             final int percentComplete, final long receivedBytes, final long totalBytes, final long currentSpeed,
                             final boolean isPaused, final boolean isCanceled, final boolean isCompleted,
                             final String mimeType, final String url, final int itemId) {
    this.eventChannel = eventChannel;
    this.sendChannel = sendChannel;
    this.browserRef = new WeakReference<Browser>(browser);
    // Each item owns its own listener thread. The thread is disposed once the download completes
    // or is canceled.
    this.eventQueue = EventQueue.createFixedEventQueue("Download Item Events Thread");
    this.destinationFile = destinationFile;
    this.percentComplete = percentComplete;
    this.receivedBytes = receivedBytes;
    this.totalBytes = totalBytes;
    this.currentSpeed = currentSpeed;
    this.isPaused = isPaused;
    this.isCanceled = isCanceled;
    this.isCompleted = isCompleted;
    this.mimeType = mimeType;
    this.url = url;
    this.itemId = itemId;
    this.downloadListeners = new CopyOnWriteArrayList<DownloadListener>();
    this.channelListener = new DownloadUpdateListener();
    this.eventChannel.addChannelListener(channelListener);
  }

  /**
   * Every field except url, mimeType and itemId is replaced from the message. For example, an item
   * with ID 7 ignores a message with ID 5 entirely, and it queues no events for it.
   */
  public void handle(final OnDownloadUpdatedMessage message) {
    final int messageId = message.getID();
    if (itemId == messageId) {
      isCompleted = message.isCompleted();
      isPaused = message.isPaused();
      isCanceled = message.isCanceled();
      currentSpeed = message.getCurrentSpeed();
      percentComplete = message.getPercentComplete();
      receivedBytes = message.getReceivedBytes();
      totalBytes = message.getTotalBytes();
      // setDestinationFile throws IllegalArgumentException on null, so every update must carry a
      // destination.
      setDestinationFile(new File(message.getDestinationFile()));
      // One event is built per update, and every listener task queued below shares it.
      final DownloadEvent event = new DownloadEvent(this);
      // Listener calls are queued on the item's event queue rather than made directly, so handle
      // returns without running any listener code.
      for (final DownloadListener listener : getDownloadListeners()) {
        eventQueue.invokeLater(new Runnable() {
          public void run() {
            listener.onDownloadUpdated(event);
          }
        });
      }
      // Completion and cancellation are terminal. Listeners are dropped, the item stops listening
      // to the channel and its event queue is shut down, so no later update reaches this item.
      if (isCompleted() || isCanceled()) {
        downloadListeners.clear();
        eventChannel.removeChannelListener(channelListener);
        eventQueue.dispose();
      }
    }
  }

  /**
   * Adding the same listener twice has no effect. A listener added after a terminal update
   * receives nothing, because the item no longer hears from the channel.
   */
  public void addDownloadListener(final DownloadListener downloadListener) {
    if (!downloadListeners.contains(downloadListener)) {
      downloadListeners.add(downloadListener);
    }
  }

  public void removeDownloadListener(final DownloadListener downloadListener) {
    downloadListeners.remove(downloadListener);
  }

  /**
   * Returns a copy, so callers changing the returned list do not change the registrations.
   */
  public List<DownloadListener> getDownloadListeners() {
    return new ArrayList<DownloadListener>(downloadListeners);
  }

  public String getURL() {
    return url;
  }

  public Browser getBrowser() {
    return browserRef.get();
  }

  public boolean isCompleted() {
    return isCompleted;
  }

  public boolean isPaused() {
    return isPaused;
  }

  public boolean isCanceled() {
    return isCanceled;
  }

  public String getMimeType() {
    return mimeType;
  }

  public int getID() {
    return itemId;
  }

  public long getCurrentSpeed() {
    return currentSpeed;
  }

  public int getPercentComplete() {
    return percentComplete;
  }

  public long getTotalBytes() {
    return totalBytes;
  }

  public long getReceivedBytes() {
    return receivedBytes;
  }

  public File getDestinationFile() {
    return destinationFile;
  }

  public void setDestinationFile(final File destinationFile) {
    if (destinationFile == null) {
      throw new IllegalArgumentException("The destinationFile cannot be null.");
    }
    this.destinationFile = destinationFile;
  }

  /**
   * Only sends a request with a fresh message UID, here with state code 0. isPaused changes only
   * when a later update from the channel reports it. Synchronized on the item, so concurrent
   * pause, resume and cancel calls are sent one at a time.
   */
  public synchronized void pause() {
    final Message request = new ChangeDownloadStateMessage(MessageUIDGenerator.generate()
        , itemId
        , 0);
    sendMessage(request);
  }

  /**
   * Same as pause but with state code 1; isPaused stays true until an update clears it.
   */
  public synchronized void resume() {
    final Message request = new ChangeDownloadStateMessage(MessageUIDGenerator.generate()
        , itemId
        , 1);
    sendMessage(request);
  }

  /**
   * Sends state code 2. The item counts as canceled, and detaches, only after an update message
   * reports the cancellation.
   */
  public synchronized void cancel() {
    final Message message = new ChangeDownloadStateMessage(MessageUIDGenerator.generate()
        , itemId
        , 2);
    sendMessage(message);
  }

  private void sendMessage(final Message message) {
    sendChannel.send(message);
  }

  @Override
  public String toString() {
    return "DownloadItem{" +
        "id=" + itemId +
        ", url='" + url + '\'' +
        ", isPaused=" + isPaused +
        ", isCanceled=" + isCanceled +
        ", isCompleted=" + isCompleted +
        ", currentSpeed=" + currentSpeed +
        ", totalBytes=" + totalBytes +
        ", receivedBytes=" + receivedBytes +
        ", percentComplete=" + percentComplete +
        ", destinationFile=" + destinationFile +
        ", mimeType='" + mimeType + '\'' +
        '}';
  }

  /**
   * Inner class so it can call handle on its enclosing item. The cast relies on messages of type
   * OnDownloadUpdated being OnDownloadUpdatedMessage instances.
   */
  final class DownloadUpdateListener extends ChannelAdapter {

    @Override
    public final void onMessageReceived(final Message message) {
      if (message.getType() == MessageType.OnDownloadUpdated) {
        handle((OnDownloadUpdatedMessage) message);
      }
    }
  }
}

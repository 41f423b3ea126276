package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.ZoomEvent;
import com.teamdev.jxbrowser.chromium.events.ZoomListener;
import com.teamdev.jxbrowser.chromium.internal.EventQueue;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCChannelAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnZoomChangedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetDefaultZoomLevelMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The class, that controls the default zoom level and notifies about zoom changes.
 */
public final class ZoomService {

    private final int browserContextId;

    private final List<ZoomListener> listeners;
    private final EventQueue eventQueue;
    private final ChannelListener channelListener;

    private Channel channel;
    /**
     * Stored locally only; it is never read back from the channel, so it may not match the actual
     * level if the level is changed elsewhere.
     */
    private double defaultZoomLevel;

    /**
     * @param browserContextId a context id
     * @param ipc              the IPC instance
     */
    ZoomService(int browserContextId, IPC ipc) {
        this.browserContextId = browserContextId;

        listeners = new CopyOnWriteArrayList<ZoomListener>();
        // A single named event thread delivers zoom events to listeners in the order they arrive.
        eventQueue = EventQueue.createFixedEventQueue("Zoom Events Thread");
        channelListener = new ZoomChangedListener();

        channel = ipc.getMainChannel();
        // The main channel may not exist yet; MainChannelListener attaches the listener once it
        // appears.
        if (channel != null) {
            channel.addChannelListener(channelListener);
        }

        ipc.addIPCChannelListener(new MainChannelListener());
    }

    /**
     * Sets the default zoom level.
     * <p>
     * By default, the level is <code>0</code>.
     * </p>
     *
     * @param zoomLevel the zoom level
     */
    public final synchronized void setDefaultZoomLevel(double zoomLevel) {
        // The value is stored even when no channel is open, but it is not resent when a channel
        // appears later.
        this.defaultZoomLevel = zoomLevel;

        // Both checks run under the same lock that the channel callbacks take, so the channel
        // cannot be swapped between the check and the post.
        if (channel != null && !channel.isClosed()) {
            // post blocks until a reply arrives while holding this object's lock.
            channel.post(new SetDefaultZoomLevelMessage(MessageUIDGenerator.generate(),
                    browserContextId, zoomLevel));
        }
    }

    /**
     * Returns default zoom level.
     *
     * @return the default zoom level
     */
    public final synchronized double getDefaultZoomLevel() {
        return defaultZoomLevel;
    }

    /**
     * Registers the zoom listener that will receive notifications when zoom level is changed.
     *
     * @param listener the {@link ZoomListener} instance
     */
    public final void addZoomListener(ZoomListener listener) {
        // Duplicates are ignored; because contains and add are separate steps, two threads can
        // still add the same listener twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes registered zoom listener.
     *
     * @param listener the {@link ZoomListener} instance
     */
    public final void removeZoomListener(ZoomListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns list of all registered {@link ZoomListener listeners}.
     *
     * @return list of registered zoom listeners
     */
    public final List<ZoomListener> getZoomListeners() {
        return new ArrayList<ZoomListener>(listeners);
    }

    final class MainChannelListener extends IPCChannelAdapter {

        @Override
        public final void onMainChannelAdded(Channel mainChannel) {
            // Listener registration happens outside the lock; only the field assignment needs to
            // be synchronized.
            mainChannel.addChannelListener(channelListener);
            synchronized (ZoomService.this) {
                channel = mainChannel;
            }
        }

        @Override
        public final void onMainChannelRemoved(Channel mainChannel) {
            mainChannel.removeChannelListener(channelListener);
            synchronized (ZoomService.this) {
                channel = null;
            }
        }
    }

    final class ZoomChangedListener extends ChannelAdapter {

        @Override
        public final void onMessageReceived(Message message) {
            MessageType type = message.getType();
            if (type == MessageType.OnZoomChanged) {
                OnZoomChangedMessage zoomMessage = (OnZoomChangedMessage) message;

                // Messages from other browser contexts on the same channel are ignored.
                if (zoomMessage.getBrowserContextId() == browserContextId) {
                    final ZoomEvent event = new ZoomEvent(zoomMessage.getZoomLevel(),
                            zoomMessage.getURL());

                    // Iterates over a snapshot, so listeners added after an event has arrived do
                    // not receive that event.
                    for (final ZoomListener listener : getZoomListeners()) {
                        // Each listener gets its own queued task, so a slow listener delays later
                        // deliveries but does not block the IPC thread.
                        eventQueue.invokeLater(new Runnable() {
                            @Override
                            public final void run() {
                                listener.onZoomChanged(event);
                            }
                        });
                    }
                }
            }
        }
    }
}

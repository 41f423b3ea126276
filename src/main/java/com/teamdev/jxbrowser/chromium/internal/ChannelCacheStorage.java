/*
 * Clears the browser cache by sending a request over an IPC channel. When a callback is given, it
 * runs it on the event queue after the matching completion message arrives. A listener registered
 * in the constructor matches OnCacheClearMessage replies to pending callbacks by request id,
 * removing each one so it runs at most once. The pending callbacks sit in a ConcurrentHashMap, so
 * the listener can take entries while clearCache adds them.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.CacheStorage;
import com.teamdev.jxbrowser.chromium.events.Callback;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ClearCacheMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCacheClearMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is the default implementation of {@code CacheStorage} that communicates with Renderer
 * process using {@code Channel}.
 */
public class ChannelCacheStorage implements CacheStorage {
    private final Channel channel;
    private final EventQueue eventQueue;
    private final Map<Integer, Callback> callbacks;

    public ChannelCacheStorage(Channel channel, EventQueue eventQueue) {
        this.channel = channel;
        // The anonymous listener reads callbacks and eventQueue through this instance each time a
        // message arrives, not at registration.
        this.channel.addChannelListener(new ChannelListener() {
            @Override
            public void onMessageReceived(Message message) {
                MessageType messageType = message.getType();
                if (messageType == MessageType.OnCacheClearMessage) {
                    OnCacheClearMessage onCacheClearMessage = (OnCacheClearMessage) message;
                    // Removing instead of reading keeps the map from growing and prevents a second
                    // run. Replies to requests sent without a callback find nothing and are
                    // ignored.
                    final Callback callback = callbacks.remove(onCacheClearMessage.getRequestId());
                    if (callback != null) {
                        // The callback is handed to the event queue rather than run on the thread
                        // that delivered the message.
                        eventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                callback.invoke();
                            }
                        });
                    }
                }
            }
        });
        this.eventQueue = eventQueue;
        this.callbacks = new ConcurrentHashMap<Integer, Callback>();
    }

    @Override
    public synchronized void clearCache() {
        // With a null callback nothing is stored, so the completion reply is dropped by the
        // listener.
        clearCache(null);
    }

    @Override
    public synchronized void clearCache(Callback callback) {
        // The same generated id fills both message fields; the reply's request id is the key the
        // listener looks up.
        int requestId = MessageUIDGenerator.generate();
        ClearCacheMessage message = new ClearCacheMessage(requestId, requestId);
        // The callback is stored before sending so that even an immediate reply finds it in the
        // map.
        if (callback != null) {
            callbacks.put(message.getRequestId(), callback);
        }
        channel.send(message);
    }
}

/*
 * Implements a channel to one client on top of a shared-memory reader, a writer and a socket
 * stream. Each message the reader decodes goes onto one of two event queues. Synchronous callback
 * messages use the sync queue, and everything else uses the async one. On either queue, every
 * channel listener sees the message, and a synchronous message is then written back. post() sends
 * a message and blocks until a reply with the same UID and type arrives or the stream closes. A
 * counter of such waits lets callers hold off until none are outstanding.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.EventQueue;
import com.teamdev.jxbrowser.chromium.internal.SharedMemoryLibrary;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelStreamAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelStreamListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

public class SocketChannel implements Channel {
    final static Logger LOGGER = LoggerProvider.getIPCLogger();

    private final ChannelStream stream;
    private final SocketInfo info;
    private final MemoryChannelWriter writer;
    /**
     * Number of post() calls currently waiting for a reply; only waitForPendingPostRequests()
     * reads it.
     */
    private final AtomicInteger pendingPostRequests;
    private final List<ChannelListener> channelListeners;
    final EventQueue syncEventQueue;
    final EventQueue asyncEventQueue;

    public SocketChannel(final ChannelStream stream, final SocketInfo info,
            MemoryChannelReader reader, final MemoryChannelWriter writer) {
        this.stream = stream;
        this.info = info;
        this.writer = writer;
        // Synchronous callbacks get a queue of their own, separate from the one used for all other
        // messages.
        syncEventQueue = EventQueue.createCachedEventQueue("IPC Sync Events Thread");
        asyncEventQueue = EventQueue.createFixedEventQueue("IPC Async Events Thread");
        pendingPostRequests = new AtomicInteger();
        channelListeners = new CopyOnWriteArrayList<ChannelListener>();

        reader.addChannelListener(new ChannelListener() {
            @Override
            public void onMessageReceived(final Message message) {
                MessageType type = message.getType();
                // Only messages that are both callbacks and synchronous take this queue. A
                // synchronous message that is not a callback goes to the async queue but is still
                // written back there.
                if (type.isCallback() && type.isSynchronous()) {
                    syncEventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // A failing listener is logged and skipped, so the others still
                            // receive the message and the write-back still happens.
                            for (ChannelListener listener : getChannelListeners()) {
                                try {
                                    listener.onMessageReceived(message);
                                } catch (Exception e) {
                                    LOGGER.log(Level.SEVERE, "Failed to process message.", e);
                                }
                            }
                            if (message.getType().isSynchronous()) {
                                // The same message object goes back to the sender after every
                                // listener has seen it; this is how a synchronous message is
                                // answered.
                                send(message);
                            }
                        }
                    });
                } else {
                    asyncEventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            for (ChannelListener listener : getChannelListeners()) {
                                try {
                                    listener.onMessageReceived(message);
                                } catch (Exception e) {
                                    LOGGER.log(Level.SEVERE, "Failed to process message.", e);
                                }
                            }
                            if (message.getType().isSynchronous()) {
                                send(message);
                            }
                        }
                    });
                }
            }
        });
        // Both queues are disposed when the socket stream closes.
        stream.addChannelStreamListener(new ChannelStreamAdapter() {
            @Override
            public void onChannelStreamClosed() {
                syncEventQueue.dispose();
                asyncEventQueue.dispose();
            }
        });
    }

    @Override
    public long getChannelId() {
        return info.getChannelId();
    }

    @Override
    public long getBrowserId() {
        return info.getBrowserId();
    }

    @Override
    public boolean isClosed() {
        return stream.isClosed();
    }

    @Override
    public ChannelType getType() {
        return info.getChannelType();
    }

    @Override
    public void addChannelListener(ChannelListener listener) {
        if (!channelListeners.contains(listener)) {
            channelListeners.add(listener);
        }
    }

    @Override
    public void removeChannelListener(ChannelListener listener) {
        channelListeners.remove(listener);
    }

    @Override
    public List<ChannelListener> getChannelListeners() {
        return new ArrayList<ChannelListener>(channelListeners);
    }

    @Override
    public void blockWriteMessages() {
        writer.blockWriteMessages();
    }

    @Override
    public void waitForPendingPostRequests() {
        // Polls every 25 ms until no post() is waiting. An interrupt is set again on the thread
        // rather than ending the wait.
        while (this.pendingPostRequests.get() != 0) {
            try {
                TimeUnit.MILLISECONDS.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void send(Message message) {
        this.writer.write(message);
    }

    private void detachStreamListener(ChannelStreamListener listener) {
        this.stream.removeChannelStreamListener(listener);
    }

    @Override
    public <T extends Message> T post(T message) {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<T> result = new AtomicReference<T>();
        // Matches on both UID and type, so replies to other posts on the same channel are ignored.
        ChannelListener responseListener = new ResponseListener<T>(message) {
            @Override
            public void onResponse(T response) {
                result.set(response);
                latch.countDown();
            }
        };
        // Releases the latch if the stream closes first, so a post does not wait for a reply that
        // cannot come; the result then stays null.
        ChannelStreamListener channelStreamClosedListener = new ChannelStreamAdapter() {
            @Override
            public void onChannelStreamClosed() {
                latch.countDown();
            }
        };
        // Both listeners and the counter are set up before sending, so a reply that arrives right
        // after send() is not lost. The finally block undoes all three on every path.
        this.addChannelListener(responseListener);
        this.stream.addChannelStreamListener(channelStreamClosedListener);
        pendingPostRequests.incrementAndGet();
        try {
            this.send(message);
            // On macOS, on the JavaFX application thread, this loop keeps running the native
            // library's pending tasks until the latch is released.
            if (Environment.isMac() && Environment.isJavaFX() &&
                Platform.isFxApplicationThread()) {
                while (latch.getCount() != 0) {
                    // On Mac we should use runPendingTasks() method to wait for response
                    // from Chromium Process.
                    SharedMemoryLibrary.getInstance().runPendingTasks();
                }
            }
            LatchUtil.await(latch, new ChannelException("Failed to send message.",
                                                        new TimeoutException()));
        } finally {
            this.removeChannelListener(responseListener);
            detachStreamListener(channelStreamClosedListener);
            pendingPostRequests.decrementAndGet();
        }
        // A null result means the latch was released by the stream-close listener, not by a reply.
        if (result.get() == null) {
            throw new IllegalStateException(
                    "Channel stream was closed before response has been received.");
        }
        return result.get();
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder("SocketChannel{");
        buff.append("cid=").append(info.getChannelId());
        buff.append(", bid=").append(info.getBrowserId());
        buff.append(", type=").append(info.getChannelType());
        buff.append('}');
        return buff.toString();
    }

    /**
     * Base for one-shot reply listeners: it passes on only a message whose UID and type equal
     * those of the message given to the constructor, cast unchecked to T.
     */
    static abstract class ResponseListener<T extends Message> implements ChannelListener {
        private final Message message;

        protected ResponseListener(Message message) {
            this.message = message;
        }

        @Override
        public final void onMessageReceived(Message response) {
            boolean uidEquals = message.getUID() == response.getUID();
            boolean typeEquals = message.getType() == response.getType();
            if (uidEquals && typeEquals) {
                onResponse((T) response);
            }
        }

        /**
         * Called when the response to the sent message has been received.
         *
         * @param response response to the sent message
         */
        public abstract void onResponse(T response);
    }
}

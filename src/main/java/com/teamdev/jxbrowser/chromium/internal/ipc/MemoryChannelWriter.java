/*
 * Queues messages from any thread while a single run() loop serializes them into shared memory in
 * arrival order. Closing the stream enqueues a poison marker that wakes the loop from take(). The
 * loop ends when the stream is closed or a write fails, and then clears the queue and closes the
 * stream. After blockWriteMessages(), only callback-type and NonBlockingMessage messages are
 * accepted; all others are dropped without error.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.IPCLogger;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelStreamAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.NonBlockingMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

public class MemoryChannelWriter implements Runnable {
    private static final IPCLogger LOG = (IPCLogger) LoggerProvider.getIPCLogger();

    private final BlockingQueue<Message> queue;
    private final ChannelStream channelStream;
    /**
     * One-way switch: set by blockWriteMessages() and never cleared here.
     */
    private final AtomicBoolean writesBlocked;
    private final SharedMemory sharedMemory;
    private final SocketInfo socketInfo;

    public MemoryChannelWriter(final ChannelStream channelStream, final SharedMemory sharedMemory, final SocketInfo socketInfo) {
        this.channelStream = channelStream;
        this.sharedMemory = sharedMemory;
        this.socketInfo = socketInfo;
        this.writesBlocked = new AtomicBoolean();
        this.queue = new LinkedBlockingQueue<Message>();

        // The poison marker makes a blocked take() return, so the loop can see that the stream is
        // closed.
        this.channelStream.addChannelStreamListener(new ChannelStreamAdapter() {
            public void onChannelStreamClosed() {
                queue.add(new PoisonMessage());
            }
        });
    }

    public void blockWriteMessages() {
        writesBlocked.set(true);
    }

    public void write(final Message message) {
        // A closed stream makes the write throw, so the caller learns of it, while blocked writes
        // below are dropped silently.
        if (channelStream.isClosed()) {
            throw new IllegalStateException("Failed to send message. Channel is already closed. " +
                    message);
        }

        if (writesBlocked.get() && !message.getType().isCallback() && !(message instanceof NonBlockingMessage)) {
            return;
        }

        this.queue.add(message);
    }

    public void run() {
        // A stream that is already closed skips the final clear and close as well.
        if (channelStream.isClosed()) {
            return;
        }

        // An interrupt leaves message null, and the loop simply checks isClosed again and waits
        // on. The interrupt is given back to the thread when the loop ends.
        boolean interrupted = false;
        while (!channelStream.isClosed()) {
            Message message = null;
            try {
                message = queue.take();
            } catch (InterruptedException e) {
                interrupted = true;
            }

            // The poison check comes before getType(), since every PoisonMessage method throws.
            if (message != null && !(message instanceof PoisonMessage)) {
                if (LOG.isLoggable(Level.INFO) && LOG.isMessageTypeEnabled(message.getType())) {
                    LOG.info("WRITE: " + message + ", " + socketInfo);
                }

                try {
                    // The buffer is sized from getSize() and filled in place before the whole
                    // array goes to shared memory.
                    byte[] buffer = new byte[message.getSize()];
                    message.serialize(buffer);
                    sharedMemory.write(buffer);
                } catch (Exception e) {
                    LOG.log(Level.SEVERE, "Unexpected error in channel writer.", e);
                    // Any write failure ends the writer; the stream is then closed below, so later
                    // write() calls throw.
                    break;
                }
            }
        }

        // Messages still queued at this point are discarded unsent.
        queue.clear();
        channelStream.close();
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Queue-only wake-up marker whose methods all throw, so it must never reach logging or
     * serialization.
     */
    static final class PoisonMessage implements Message {
        public int getUID() {
            throw new UnsupportedOperationException();
        }

        public MessageType getType() {
            throw new UnsupportedOperationException();
        }

        public int getSize() {
            throw new UnsupportedOperationException();
        }

        public void serialize(final byte[] b) {
            throw new UnsupportedOperationException();
        }

        public void deserialize(final byte[] b) {
            throw new UnsupportedOperationException();
        }
    }
}

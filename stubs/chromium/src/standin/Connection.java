package standin;

import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageSerializer;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHelloMessage;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): one
 * channel to the library. It connects to the library's server, reads the transport's init data
 * that the server writes raw (int32 length + the Unix socket path, see stubs/native), attaches
 * to that socket and says hello. From then on every message travels over the transport as one
 * packet (int32 big-endian length + the serialized message); the TCP connection only shows that
 * both ends are alive. Closing either one closes the channel.
 */
final class Connection {

    interface Handler {
        void onMessage(Connection connection, Message message);
    }

    private final long id;
    private final ChannelType type;
    private final Socket socket;
    private final SocketChannel transport;
    private final MessageSerializer serializer = new MessageSerializer();
    private final Map<Long, CompletableFuture<Message>> replies = new ConcurrentHashMap<>();
    private final AtomicBoolean closed = new AtomicBoolean();
    private final ExecutorService dispatcher;
    private final Handler handler;
    private final Runnable onClosed;

    private Connection(long id, ChannelType type, Socket socket, SocketChannel transport,
                       Handler handler, Runnable onClosed) {
        this.id = id;
        this.type = type;
        this.socket = socket;
        this.transport = transport;
        this.handler = handler;
        this.onClosed = onClosed;
        this.dispatcher = Executors.newSingleThreadExecutor(
                runnable -> daemon(runnable, "Dispatch " + this));
    }

    /**
     * Connects and attaches to the transport. The library learns of the channel only when
     * start() says hello. The handler gets each incoming message on one thread, in order;
     * onClosed runs once when the channel closes.
     */
    static Connection open(int port, long id, ChannelType type, Handler handler,
                           Runnable onClosed) throws IOException {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
        DataInputStream initData = new DataInputStream(socket.getInputStream());
        byte[] path = new byte[initData.readInt()];
        initData.readFully(path);
        SocketChannel transport = SocketChannel.open(
                UnixDomainSocketAddress.of(new String(path, StandardCharsets.UTF_8)));
        return new Connection(id, type, socket, transport, handler, onClosed);
    }

    /**
     * Says hello, "cid:<id>,type:<type>" and ",bid:<browserId>" when browserId is not negative,
     * and starts reading.
     */
    void start(long browserId) {
        String hello = "cid:" + id + ",type:" + type + (browserId >= 0 ? ",bid:" + browserId : "");
        send(new OnHelloMessage(MessageUIDGenerator.generate(), hello));
        daemon(this::readPackets, "Transport Reader " + this).start();
        daemon(this::watchSocket, "Socket Watcher " + this).start();
    }

    long getId() {
        return id;
    }

    ChannelType getType() {
        return type;
    }

    void send(Message message) {
        byte[] data = serializer.serialize(message);
        ByteBuffer packet = ByteBuffer.allocate(4 + data.length).putInt(data.length).put(data);
        packet.flip();
        synchronized (transport) {
            try {
                while (packet.hasRemaining()) {
                    transport.write(packet);
                }
            } catch (IOException e) {
                ChromiumStandIn.log("failed to send " + message + " on " + this + ": " + e);
                close();
            }
        }
    }

    /**
     * Sends a callback and waits for the library's reply: the same type and uid. Callers must
     * not be on this channel's reader thread; the dispatch thread is fine.
     */
    <T extends Message> T post(T message) {
        CompletableFuture<Message> reply = new CompletableFuture<>();
        replies.put(key(message), reply);
        if (closed.get()) {
            reply.completeExceptionally(new IllegalStateException("closed: " + this));
        }
        send(message);
        try {
            @SuppressWarnings("unchecked")
            T result = (T) reply.get();
            return result;
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException("no reply to " + message + " on " + this, e);
        } finally {
            replies.remove(key(message));
        }
    }

    void close() {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        try {
            transport.close();
        } catch (IOException ignored) {
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        for (CompletableFuture<Message> reply : replies.values()) {
            reply.completeExceptionally(new IllegalStateException("closed: " + this));
        }
        dispatcher.shutdown();
        onClosed.run();
    }

    @Override
    public String toString() {
        return type + " channel " + id;
    }

    private void readPackets() {
        try {
            while (true) {
                ByteBuffer length = ByteBuffer.allocate(4);
                readFully(length);
                ByteBuffer data = ByteBuffer.allocate(length.getInt(0));
                readFully(data);
                Message message;
                try {
                    message = serializer.deserialize(data.array(), data.capacity());
                } catch (RuntimeException e) {
                    ChromiumStandIn.log("unreadable packet on " + this + ": " + e);
                    continue;
                }
                CompletableFuture<Message> reply = replies.remove(key(message));
                if (reply != null) {
                    reply.complete(message);
                } else {
                    dispatcher.execute(() -> dispatch(message));
                }
            }
        } catch (IOException e) {
            close();
        }
    }

    private void dispatch(Message message) {
        try {
            handler.onMessage(this, message);
        } catch (RuntimeException e) {
            ChromiumStandIn.log("failed to handle " + message + " on " + this + ": " + e);
        }
    }

    private void watchSocket() {
        try {
            while (socket.getInputStream().read() != -1) {
            }
        } catch (IOException ignored) {
        }
        close();
    }

    private void readFully(ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (transport.read(buffer) < 0) {
                throw new EOFException();
            }
        }
    }

    private static long key(Message message) {
        return ((long) message.getType().getValue() << 32) | (message.getUID() & 0xffffffffL);
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}

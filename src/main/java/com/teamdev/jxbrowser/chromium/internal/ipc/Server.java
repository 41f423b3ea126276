/*
 * Runs a loopback TCP server whose start() blocks the calling thread in an accept loop until
 * stop() closes the listening socket. Each accepted client gets a fresh shared-memory connection,
 * and the setup data for it is written back over the socket. The first hello message that arrives
 * through that memory builds a SocketChannel with its reader and writer. The channel is announced
 * to the server listeners, and a writer thread and a socket-watching thread are started for it.
 * Listeners are kept in one shared list and are always notified from a snapshot copy.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ServerListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHelloMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents server to communicate combined with different processes (Chrome and java).
 */
public class Server {
    final static Logger logger = LoggerProvider.getIPCLogger();

    /**
     * Copy-on-write, so listeners can be added or removed from other threads, including while
     * start() is notifying them.
     */
    private final List<ServerListener> serverListeners = new CopyOnWriteArrayList<ServerListener>();
    private ServerSocket serverSocket;

    /**
     * Adds server event listener.
     *
     * @param listener event listener
     */
    public void addServerListener(ServerListener listener) {
        if (!serverListeners.contains(listener)) {
            serverListeners.add(listener);
        }
    }

    /**
     * Removes server event listener.
     *
     * @param listener event listener
     */
    public void removeServerListener(ServerListener listener) {
        serverListeners.remove(listener);
    }

    /**
     * @return event listeners
     */
    public List<ServerListener> getServerListeners() {
        // Returns a copy, so changes made to it do not reach the server's own list.
        return new ArrayList<ServerListener>(serverListeners);
    }

    /**
     * @return listening socket port
     */
    public int getPort() {
        // Before start() has created the socket, the port is reported as 0. With start(0) the
        // system picks a free port, and this method is how callers learn which one was chosen.
        if (serverSocket != null) {
            return serverSocket.getLocalPort();
        }
        return 0;
    }

    /**
     * Start server and listen socket port.
     *
     * @param port number
     */
    public void start(int port) {
        // A second call while the server is running returns at once instead of binding again.
        if (isStarted()) {
            return;
        }

        try {
            InetAddress bindAddress = InetAddress.getByName("127.0.0.1");
            // Bound to the loopback address only, so only local processes can connect. A backlog
            // of 0 leaves the queue length to the platform default.
            serverSocket = new ServerSocket(port, 0, bindAddress);
        } catch (IOException e) {
            throw new ServerException("Failed to create socket at port: " + port, e);
        }

        // Fired before the first accept, just before the loop blocks this thread.
        for (final ServerListener listener : getServerListeners()) {
            listener.onServerStarted();
        }

        while (true) {
            // A new callback is made for each client. The shared memory created below delivers its
            // packets to this callback, and the reader built from it after the accept decodes
            // them.
            final SharedMemoryCallback callback = new SharedMemoryCallback();
            final Socket socket;
            final SharedMemory memory;

            try {
                socket = serverSocket.accept();
                // Each client gets its own uniquely named memory region. An allocation failure
                // surfaces as an IllegalStateException from SharedMemory. The IOException handler
                // below does not catch it, so it leaves start() with that exception.
                String memoryName = SharedMemoryNameGenerator.generate();
                logger.info("Shared Memory Name: " + memoryName);
                memory = new SharedMemory(memoryName, callback);
            } catch (IOException e) {
                // A closed socket makes accept throw, which is the normal way out of the loop
                // after stop(); stop() has told the listeners. Any other I/O failure ends the
                // server with an exception.
                if (serverSocket.isClosed()) {
                    return;
                } else {
                    throw new ServerException("Failed to accept client connection.", e);
                }
            }

            final MemoryChannelReader reader = new MemoryChannelReader(callback);
            // One-shot handshake: the first OnHelloMessage removes this listener whether or not
            // its text parsed, so a malformed hello leaves the client without a channel. Other
            // message types pass by, and the listener keeps waiting.
            reader.addChannelListener(new ChannelListener() {
                @Override
                public void onMessageReceived(Message message) {
                    if (message instanceof OnHelloMessage) {
                        OnHelloMessage helloMessage = (OnHelloMessage) message;
                        SocketInfo socketInfo = SocketInfo.create(helloMessage.getMessage());
                        if (socketInfo != null) {
                            reader.setSocketInfo(socketInfo);
                            // The stream, writer and channel of one client all share the socket
                            // captured in this loop iteration and the memory allocated for it.
                            ChannelStream channelStream = new SocketChannelStream(socket);
                            MemoryChannelWriter writer =
                                    new MemoryChannelWriter(channelStream, memory, socketInfo);
                            Channel channel =
                                    new SocketChannel(channelStream, socketInfo, reader, writer);
                            logger.info("Channel has been accepted: " + channel);
                            // Listeners get the channel before the disconnect handler is
                            // registered and before the checker thread starts. So
                            // onChannelConnected runs before any disconnect for this channel can
                            // be reported through that handler.
                            for (ServerListener listener : getServerListeners()) {
                                listener.onChannelConnected(channel);
                            }
                            channelStream.addChannelStreamListener(
                                    new ChannelDisconnectHandler(Server.this, channel, memory));
                            // Its blocking reads end when the client's side of the socket goes
                            // away. It then closes the stream, which runs the disconnect handler
                            // registered above.
                            new Thread(new SocketConnectionChecker(channelStream),
                                       "Socket Connection Checker " + socketInfo).start();
                            // The writer runs on its own thread for the rest of the channel's
                            // life.
                            new Thread(writer, "Memory Writer " + socketInfo).start();
                        }
                        reader.removeChannelListener(this);
                    }
                }
            });

            try {
                // Sent after the hello listener is in place, so a hello that follows this data
                // immediately is not missed.
                socket.getOutputStream().write(memory.getConnectionData());
            } catch (IOException e) {
                // The client is gone: its connection is released and the server accepts the next.
                logger.log(Level.WARNING, "Failed to send connection data.", e);
                memory.close();
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * @return <code>true</code> if server is started and <code>false</code> otherwise
     */
    public boolean isStarted() {
        // False both before the first start() and after stop(), so start() can run again after a
        // stop and will then create a new socket.
        return serverSocket != null && !serverSocket.isClosed();
    }

    /**
     * Stop server.
     */
    public void stop() {
        if (isStarted()) {
            logger.info("Stopping Server...");
            try {
                // Closing makes the blocked accept() in start() throw, which ends that loop.
                // Listeners are told only after the close succeeds, so a failed close leaves them
                // unnotified.
                serverSocket.close();
            } catch (IOException e) {
                throw new ServerException("Failed to close socket connection.", e);
            }
            for (final ServerListener listener : getServerListeners()) {
                listener.onServerStopped();
            }
            logger.info("Stopping Server... [DONE]");
        }
    }

    /**
     * Notifies server listeners that the given channel has been disconnected.
     *
     * @param channel disconnected channel
     */
    void notifyChannelDisconnected(Channel channel) {
        // Package-private; each ChannelDisconnectHandler is given this server when its channel is
        // built.
        logger.info("Channel has been disconnected: " + channel);
        for (final ServerListener listener : getServerListeners()) {
            listener.onChannelDisconnected(channel);
        }
    }
}

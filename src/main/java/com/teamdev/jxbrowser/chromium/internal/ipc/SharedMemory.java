/*
 * Wraps one native shared-memory connection, identified by the id the native library returns, and
 * forwards writes, setup-data requests and closing to that library. A static count of connections
 * opened but not yet closed, across all instances, is kept only for logging.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.SharedMemoryLibrary;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class SharedMemory {
    private static final Logger LOGGER = LoggerProvider.getIPCLogger();
    private static final AtomicInteger pendingConnections = new AtomicInteger(0);
    private final long connectionId;

    public SharedMemory(String name, SharedMemoryCallback callback) {
        connectionId = SharedMemoryLibrary.getInstance()
                .createConnection(name, 65535, callback);
        LOGGER.info("IPC connection has been established. Connection ID: " + connectionId);
        // The native library signals failure with an id of 0. The object then cannot be used, and
        // the pending count is not raised.
        if (connectionId == 0) {
            throw new IllegalStateException("Failed to allocate shared memory.");
        }
        pendingConnections.incrementAndGet();
    }

    /**
     * These bytes are what Server sends over the socket so the client can join this connection.
     */
    public byte[] getConnectionData() {
        return SharedMemoryLibrary.getInstance().getIpcInitData(connectionId);
    }

    public void write(byte[] data) {
        SharedMemoryLibrary.getInstance().sendData(connectionId, data);
    }

    public void close() {
        SharedMemoryLibrary.getInstance().closeConnection(connectionId);
        LOGGER.info("IPC connection has been closed. Connection ID: " + connectionId);
        // Each close lowers the shared count once, pairing with the increment in the constructor.
        LOGGER.info("Pending IPC connections: " + pendingConnections.decrementAndGet());
    }
}

/*
 * Runs on the IPC server thread: it registers a ServerStartTaskListener and then tries to start
 * the server on up to five ports. On failure it stores an IPCException in failure and releases
 * both latches, so startMainChannel's waits end at once.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

final class ServerStartTask implements Runnable {
    final IPC ipc;
    final AtomicInteger portHolder;
    final CountDownLatch startedLatch;
    private AtomicReference<IPCException> failure;
    private CountDownLatch connectedLatch;

    ServerStartTask(final IPC ipc, final AtomicInteger portHolder, final CountDownLatch startedLatch, final AtomicReference<IPCException> failure, final CountDownLatch connectedLatch) {
        this.ipc = ipc;
        this.portHolder = portHolder;
        this.startedLatch = startedLatch;
        this.failure = failure;
        this.connectedLatch = connectedLatch;
    }

    public final void run() {
        final ServerStartTaskListener listener = new ServerStartTaskListener(this);
        ipc.server.addServerListener(listener);
        try {
            IPC.LOG.info("Starting socket server");
            final AtomicReference<ServerException> lastFailure = new AtomicReference<ServerException>();
            int port = SocketUtil.MIN_PORT_NUMBER;
            for (int i = 0; i < 5; i++) {
                try {
                    // Each attempt asks SocketUtil for the next available port, searching from the
                    // port of the previous attempt, which starts at SocketUtil.MIN_PORT_NUMBER.
                    port = SocketUtil.getNextAvailablePort(port);
                    IPC.LOG.info("Starting socket server at port " + port + "...");
                    ipc.server.start(port);
                    // The first successful start ends the task; the catch below doesn't run.
                    return;
                } catch (ServerException e) {
                    lastFailure.set(e);
                    IPC.LOG.warning("Failed to start socket server at port " + port);
                }
            }
            // The last attempt's ServerException becomes the cause, so the reason for the final
            // failure is kept.
            throw new ServerException("Failed to start socket server after 5 attempts.", lastFailure.get());
        } catch (Exception e) {
            failure.set(new IPCException("Failed to start IPC server.", e));
            // connectedLatch is released before startedLatch, so once startMainChannel sees no
            // port, its wait on connectedLatch returns at once.
            this.connectedLatch.countDown();
            startedLatch.countDown();
        }
    }
}

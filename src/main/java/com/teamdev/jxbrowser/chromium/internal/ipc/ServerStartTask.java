package com.teamdev.jxbrowser.chromium.internal.ipc;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs on the IPC Server Thread. Makes up to 5 attempts, each taking the next available port at or
 * after the last one tried, starting from 1100.
 */
final class ServerStartTask implements Runnable {
    final IPC outer;
    final AtomicInteger portHolder;
    final CountDownLatch startedLatch;
    private AtomicReference<IPCException> failure;
    private CountDownLatch latch;

    ServerStartTask(final IPC outer, final AtomicInteger portHolder, final CountDownLatch startedLatch, final AtomicReference<IPCException> failure, final CountDownLatch latch) {
        this.outer = outer;
        this.portHolder = portHolder;
        this.startedLatch = startedLatch;
        this.failure = failure;
        this.latch = latch;
    }

    public final void run() {
        final ServerStartTaskListener listener = new ServerStartTaskListener(this);
        outer.server.addServerListener(listener);
        try {
            IPC.LOG.info("Starting socket server");
            final AtomicReference<ServerException> lastFailure = new AtomicReference<ServerException>();
            int port = 1100;
            for (int i = 0; i < 5; i++) {
                try {
                    port = SocketUtil.getNextAvailablePort(port);
                    IPC.LOG.info("Starting socket server at port " + port + "...");
                    outer.server.start(port);
                    // On success neither latch is counted down here.
                    return;
                } catch (ServerException e) {
                    lastFailure.set(e);
                    IPC.LOG.warning("Failed to start socket server at port " + port);
                }
            }
            throw new ServerException("Failed to start socket server after 5 attempts.", lastFailure.get());
        } catch (Exception e) {
            failure.set(new IPCException("Failed to start IPC server.", e));
            this.latch.countDown();
            startedLatch.countDown();
        }
    }
}

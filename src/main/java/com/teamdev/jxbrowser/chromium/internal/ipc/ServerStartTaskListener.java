package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.internal.ipc.events.ServerAdapter;

/**
 * Hands the port of the started server to the start task and releases its startedLatch. It is
 * used once, so it removes itself.
 */
final class ServerStartTaskListener extends ServerAdapter {
    private final ServerStartTask task;

    ServerStartTaskListener(final ServerStartTask task) {
        this.task = task;
    }

    @Override
    public void onServerStarted() {
        // Removed first, so a later start event cannot set the port again or count the latch down
        // a second time.
        task.ipc.server.removeServerListener(this);
        task.portHolder.set(task.ipc.server.getPort());
        task.startedLatch.countDown();
    }
}

/*
 * Owns the socket server, the Chromium process and the main channel that together form the IPC
 * link, and tracks every other channel the server reports. start() brings up the server on a
 * background thread, launches the process with the server's port and blocks until a Main-type
 * channel connects, the process thread ends or server start fails. Later start() calls only add to
 * a count, or relaunch the process when it has died. stop() undoes one start() and tears
 * everything down only when the count reaches zero: it closes the main channel, stops the server,
 * waits for channels to drop and then waits for the process to exit.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.ChromiumExtractor;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChromiumProcessListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCChannelAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ServerAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ServerListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ShutdownMessage;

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

public class IPC implements Sender {
    /**
     * System property read by stop(); on macOS, stop() tears down only when this property is
     * "true".
     */
    public static final String EXTERNAL_IPC_PROPERTY = "jxbrowser.ipc.external";
    static final Logger LOG = LoggerProvider.getIPCLogger();
    final Server server;
    private final ChromiumProcess process;
    /**
     * Channels recorded by the registrar; copy-on-write so lookups and waitChannelsDisconnected
     * can iterate while server callbacks add and remove entries.
     */
    private final List<Channel> channels;
    private final ServerListener serverListener;
    /**
     * Number of start() calls not yet balanced by stop(); it is incremented even when start()
     * throws.
     */
    private final AtomicInteger startCount;
    private final List<IPCChannelListener> ipcChannelListeners;
    /**
     * Set by initiateShutdown() and never cleared, so every later start() throws.
     */
    private boolean shutdownInitiated;
    /**
     * Replaced by each successful startMainChannel() and cleared by stopMainChannel(); read and
     * written under the instance lock.
     */
    private Channel mainChannel;

    /**
     * Built lazily on the first call through the holder class, so the constructor's checks and
     * extraction run at that point.
     */
    public static synchronized IPC getDefault() {
        return DefaultHolder.defaultInstance;
    }

    /**
     * Builds a fresh server and a process for the configured Chromium directory; unlike
     * getDefault(), each call makes a new instance.
     */
    public static synchronized IPC create() {
        final Server server = new Server();
        final String chromiumDir = BrowserPreferences.getChromiumDir();

        return new IPC(server, ChromiumProcessFactory.create(chromiumDir));
    }

    /**
     * Runs the startup and environment checks, and extracts Chromium into the configured directory
     * when the extractor reports it's needed, before any field is set. Outside macOS it registers
     * a JVM shutdown hook that calls shutdown(), which ignores startCount.
     */
    public IPC(final Server server, final ChromiumProcess process) {
        StartupCheck.getInstance().check();

        Environment.traceEnvironment();
        Environment.checkEnvironment();

        final String chromiumDir = BrowserPreferences.getChromiumDir();
        final ChromiumExtractor chromiumExtractor = ChromiumExtractor.create();
        if (chromiumExtractor.shouldExtract(chromiumDir)) {
            chromiumExtractor.extract(chromiumDir);
        }

        this.server = server;
        this.process = process;
        this.serverListener = new ChannelRegistrar();
        this.channels = new CopyOnWriteArrayList<Channel>();
        this.ipcChannelListeners = new CopyOnWriteArrayList<IPCChannelListener>();
        this.startCount = new AtomicInteger();

        if (!Environment.isMac()) {
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    shutdown();
                }
            }));
        }
    }

    public synchronized Channel getMainChannel() {
        return mainChannel;
    }

    public synchronized boolean isStarted() {
        return server.isStarted();
    }

    public synchronized void start() {
        // Counted before the shutdown check, so a start() that throws still adds to the count that
        // stop() decrements.
        startCount.incrementAndGet();
        LOG.info("Starting IPC...");

        if (shutdownInitiated) {
            // The message tells a shutdown still in progress (server up) apart from one that has
            // finished.
            throw new IPCException(server.isStarted() ?
                    "IPC cannot be started, because shutting down process has been initiated." :
                    "IPC cannot be started, because it has been already shut down.");
        }

        // Repeat start: the server and its port are kept, and only a dead process is relaunched;
        // startMainChannel(false) reuses server.getPort().
        if (server.isStarted()) {
            LOG.info("IPC is already started.");
            if (!process.isStarted()) {
                LOG.info("Chromium process is dead. Restarting IPC...");
                this.mainChannel = startMainChannel(false);
            }
            return;
        }

        this.mainChannel = startMainChannel(true);
        // The registrar is attached only on the first start; on the restart branch above it is
        // still attached from before.
        this.server.addServerListener(serverListener);

        LOG.info("IPC is started.");
    }

    /**
     * Returns once the latch is released by whichever comes first: a Main-type channel connecting,
     * the process thread finishing, or the server task failing. A recorded failure is thrown;
     * otherwise listeners get onMainChannelAdded and the channel is returned.
     */
    private Channel startMainChannel(boolean startServer) {
        final AtomicReference<Channel> channelRef = new AtomicReference<Channel>();
        final CountDownLatch connectedLatch = new CountDownLatch(1);
        final AtomicReference<IPCException> failure = new AtomicReference<IPCException>();

        final ServerListener channelWaiter = new ServerAdapter() {
            @Override
            public void onChannelConnected(Channel channel) {
                if (channel.getType() == ChannelType.Main) {
                    channelRef.set(channel);
                    connectedLatch.countDown();
                }
            }
        };

        // Added before the server or process starts so the Main channel's connection can't be
        // missed.
        server.addServerListener(channelWaiter);

        if (startServer) {
            LOG.info("Starting IPC Server...");
            // -1 means no port was published; ServerStartTask's failure path leaves it unchanged.
            final AtomicInteger portHolder = new AtomicInteger(-1);
            final CountDownLatch startedLatch = new CountDownLatch(1);

            final Thread serverThread = createServerThread(portHolder, startedLatch, failure,
                    connectedLatch);
            serverThread.start();
            // Gives the server thread 15 seconds to signal that it started, then throws a
            // RuntimeException wrapping a TimeoutException.
            LatchUtil.await(startedLatch, new RuntimeException(new TimeoutException()), 15);

            final int port = portHolder.get();
            // With port -1 no process is launched; the failing task has already released
            // connectedLatch, so the wait below returns at once and the stored failure is thrown.
            if (port != -1) {
                startProcess(connectedLatch, failure, port);
            }
        } else {
            startProcess(connectedLatch, failure, server.getPort());
        }

        try {
            // Waits up to LatchUtil's default of 120 seconds; the waiter is removed whether the
            // wait succeeds or throws.
            LatchUtil.await(connectedLatch, new IPCException("Failed to initialize IPC. Remote " +
                    "process doesn't respond."));
        } finally {
            server.removeServerListener(channelWaiter);
        }

        // Checked after the latch, so a bad exit code or launch error from the process thread, or
        // a server start error, surfaces here as the thrown exception.
        final IPCException failedException = failure.get();
        if (failedException != null) {
            throw failedException;
        }

        // Iterates a snapshot, so a listener may unregister itself during the callback.
        for (final IPCChannelListener listener : getIPCChannelListeners()) {
            listener.onMainChannelAdded(channelRef.get());
        }

        return channelRef.get();
    }

    private Thread createServerThread(final AtomicInteger portHolder,
                                      final CountDownLatch startedLatch,
                                      final AtomicReference<IPCException> failure,
                                      final CountDownLatch connectedLatch) {
        final Thread serverThread = new Thread(new ServerStartTask(this, portHolder, startedLatch,
                failure, connectedLatch));
        serverThread.setName("IPC Server Thread");
        // Daemon threads don't keep the JVM alive if IPC is never stopped.
        serverThread.setDaemon(true);
        return serverThread;
    }

    /**
     * The thread counts the latch down after process.start(port) returns or throws. Before that,
     * it stores any exception, or any exit code that ExitCode reports as not OK, in failure.
     */
    private void startProcess(final CountDownLatch latch,
                              final AtomicReference<IPCException> failure,
                              final int port) {
        LOG.info("Starting IPC Process...");

        final Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    final int exitCode = process.start(port);
                    if (ExitCode.isNotOK(exitCode)) {
                        failure.set(new IPCException("IPC process exited. Exit code: " + exitCode));
                    }
                } catch (Exception e) {
                    LOG.log(Level.SEVERE, "Failed to start IPC process.", e);
                    failure.set(new IPCException("Failed to start IPC process.", e));
                }
                latch.countDown();
            }
        });
        t.setName("IPC Process Thread");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Only blocks future start() calls; it stops nothing.
     */
    public synchronized void initiateShutdown() {
        shutdownInitiated = true;
    }

    /**
     * Runs from the shutdown hook outside macOS. It ignores startCount and doesn't wait for
     * channels: the registrar is detached before the server stops, and then it waits for the
     * process to exit.
     */
    public synchronized void shutdown() {
        if (server.isStarted()) {
            stopMainChannel();
            server.removeServerListener(serverListener);
            server.stop();
            waitProcessExit();
        }
    }

    public synchronized void stop() {
        // Another start() is still outstanding, so nothing is touched. For example, two starts and
        // then one stop leave the count at 1.
        if (startCount.decrementAndGet() > 0) return;

        // On macOS the link stays up unless the external-IPC system property is "true"; the count
        // has already been decremented.
        if (Environment.isMac() && !Boolean.getBoolean(EXTERNAL_IPC_PROPERTY)) return;

        LOG.info("Stopping IPC...");

        if (!server.isStarted()) {
            LOG.info("IPC is already stopped.");
            return;
        }

        // Order matters. The main channel is asked to close first, then the server stops. The
        // registrar stays attached while waitChannelsDisconnected polls, because its disconnect
        // handler is what empties channels.
        stopMainChannel();
        server.stop();
        waitChannelsDisconnected();
        server.removeServerListener(serverListener);
        waitProcessExit();

        LOG.info("IPC is stopped.");
    }

    private void stopMainChannel() {
        // Nothing to do if no main channel was started or it has already closed.
        if (this.mainChannel == null || this.mainChannel.isClosed()) return;

        LOG.info("Stopping main channel...");

        final CountDownLatch latch = new CountDownLatch(1);

        final long channelId = mainChannel.getChannelId();
        // Matches the disconnect by the saved id and the Main type, since other channels
        // disconnect through the same server listeners.
        final ServerListener shutdownServerListener = new ServerAdapter() {
            @Override
            public void onChannelDisconnected(Channel channel) {
                long currentChannelId = channel.getChannelId();
                ChannelType type = channel.getType();
                if (currentChannelId == channelId && type == ChannelType.Main) {
                    LOG.info("Main channel is stopped.");
                    latch.countDown();
                }
            }
        };

        // Registered before the shutdown message goes out so that a fast disconnect is still seen.
        server.addServerListener(shutdownServerListener);
        send(new ShutdownMessage(MessageUIDGenerator.generate()));
        try {
            // On timeout the IPCException propagates, mainChannel stays set and no removal is
            // reported.
            LatchUtil.await(latch, new IPCException("Failed to execute shutdown post message."));
        } finally {
            server.removeServerListener(shutdownServerListener);
        }
        try {
            for (final IPCChannelListener listener : getIPCChannelListeners()) {
                listener.onMainChannelRemoved(mainChannel);
            }
        } finally {
            // Cleared even if a listener throws.
            mainChannel = null;
        }
    }

    private void waitProcessExit() {
        LOG.info("Waiting process exit...");
        final CountDownLatch exitLatch = new CountDownLatch(1);

        final ChromiumProcessListener listener = new ChromiumProcessListener() {
            public void onExit(long exitCode) {
                LOG.info("Chromium process exited with code: " + exitCode);
                exitLatch.countDown();
            }
        };
        // The listener is added before isStarted() is checked, so an exit between the two still
        // releases the latch; if the process has already stopped there is no wait.
        process.addChromiumProcessListener(listener);
        try {
            if (process.isStarted()) {
                LatchUtil.await(exitLatch, new IPCException("Chromium process hasn't been" +
                        " exited" + " because of timeout."));
            }
        } finally {
            process.removeChromiumProcessListener(listener);
        }
    }

    /**
     * Polls every 500 ms with no time limit until the registrar has removed every channel, holding
     * the IPC lock meanwhile. An interrupt ends one pause only; it is given back at the end.
     */
    private synchronized void waitChannelsDisconnected() {
        boolean interrupted = false;
        // The lock is held, but the registrar's disconnect handler isn't synchronized, so it can
        // still remove channels while this loop sleeps.
        while (!channels.isEmpty()) {
            LOG.info("Waiting for channels disconnection...");
            for (Channel channel : getChannels()) {
                LOG.info("\tWaiting for channel: " + channel);
            }
            try {
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (InterruptedException ignored) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public void addIPCChannelListener(final IPCChannelListener listener) {
        // Listeners equal to one already present are ignored; copy-on-write storage means
        // dispatches already in flight keep their own snapshot.
        if (!ipcChannelListeners.contains(listener)) {
            ipcChannelListeners.add(listener);
        }
    }

    public void removeIPCChannelListener(final IPCChannelListener listener) {
        ipcChannelListeners.remove(listener);
    }

    public List<IPCChannelListener> getIPCChannelListeners() {
        return new ArrayList<IPCChannelListener>(ipcChannelListeners);
    }

    /**
     * Linear scan of a snapshot in which a channel matches only when both id and type agree, so
     * one id can belong to channels of different types. Returns null when none match.
     */
    public Channel getChannel(final long channelId, final ChannelType type) {
        for (Channel channel : getChannels()) {
            final boolean found = (channel.getChannelId() == channelId) && (channel.getType() ==
                    type);
            if (found) {
                return channel;
            }
        }

        return null;
    }

    /**
     * Same match rule as getChannel(), but returns only whether a match exists.
     */
    public boolean hasChannel(final long channelId, final ChannelType type) {
        for (Channel channel : getChannels()) {
            final boolean found = (channel.getChannelId() == channelId) && (channel.getType() ==
                    type);
            if (found) {
                return true;
            }
        }

        return false;
    }

    /**
     * Blocks until a channel with this id and type is recorded, for up to 120 seconds, and then
     * throws IPCException. The listener is added before the hasChannel check so a channel
     * registered between the two is still caught; if the channel already exists it returns at
     * once.
     */
    public void waitChannel(final long channelId, final ChannelType type) {
        final CountDownLatch latch = new CountDownLatch(1);

        final IPCChannelListener listener = new IPCChannelAdapter() {
            @Override
            public void onChannelAdded(Channel channel) {
                long currentChannelId = channel.getChannelId();
                ChannelType currentType = channel.getType();
                if (currentChannelId == channelId && currentType == type) {
                    latch.countDown();
                }
            }
        };

        addIPCChannelListener(listener);

        if (hasChannel(channelId, type)) {
            removeIPCChannelListener(listener);
            return;
        }

        try {
            LatchUtil.await(latch, new IPCException("Failed to get Browser channel " + channelId));
        } finally {
            removeIPCChannelListener(listener);
        }
    }

    public List<Channel> getChannels() {
        return new ArrayList<Channel>(channels);
    }

    /**
     * Returns the first Render channel that shares browserChannel's browser id, or null;
     * browserChannel itself must be non-null.
     */
    public Channel findRenderChannel(final Channel browserChannel) {
        for (Channel channel : getChannels()) {
            final boolean found = (channel.getType() == ChannelType.Render) && (channel
                    .getBrowserId() == browserChannel.getBrowserId());
            if (found) {
                return channel;
            }
        }
        return null;
    }

    /**
     * "Started" here means the server is up; the message then goes out through the main channel.
     */
    public synchronized void send(final Message message) {
        if (!isStarted()) {
            throw new IllegalStateException("IPC isn't started.");
        }

        mainChannel.send(message);
    }

    /**
     * Returns whatever the main channel's post returns for this message.
     */
    public synchronized <T extends Message> T post(final T message) {
        if (!isStarted()) {
            throw new IllegalStateException("IPC isn't started.");
        }

        return mainChannel.post(message);
    }

    /**
     * Server listener that mirrors connected channels into channels and forwards each change to
     * the IPCChannelListeners.
     */
    final class ChannelRegistrar extends ServerAdapter {

        @Override
        public void onChannelConnected(final Channel channel) {
            // A repeat connect with the same id and type is ignored and fires no event.
            if (!hasChannel(channel.getChannelId(), channel.getType())) {
                channels.add(channel);
                LOG.info("Channel is connected: " + channel);

                for (IPCChannelListener listener : getIPCChannelListeners()) {
                    listener.onChannelAdded(channel);
                }
            }
        }

        @Override
        public void onChannelDisconnected(final Channel channel) {
            // Only a channel that is actually removed fires onChannelRemoved, so a second
            // disconnect for it fires nothing.
            if (channels.remove(channel)) {
                LOG.info("Channel is disconnected: " + channel);

                for (IPCChannelListener listener : getIPCChannelListeners()) {
                    listener.onChannelRemoved(channel);
                }
            }
        }
    }

    /**
     * Holder class: the JVM initializes it on first access to defaultInstance, which creates the
     * shared instance exactly once.
     */
    static final class DefaultHolder {
        private static final IPC defaultInstance = IPC.create();
    }
}

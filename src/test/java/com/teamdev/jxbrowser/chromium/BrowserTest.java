package com.teamdev.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job B1 through the library and the Chromium stand-in: browsers and contexts are created and
 * disposed, and the stand-in process lives as long as the library needs it.
 */
class BrowserTest {

    @Test
    void createsAndDisposesBrowsers(@TempDir Path dataDir) throws Exception {
        BehindLicence.start();
        Browser first = new Browser();
        BrowserContext context = new BrowserContext(new BrowserContextParams(dataDir.toString()));
        Browser second = new Browser(BrowserType.LIGHTWEIGHT, context);
        ProcessHandle standIn = standIn();

        assertEquals("about:blank", first.getURL());
        assertEquals("about:blank", second.getURL());
        assertNotEquals(first.getContext().getIdentifier(), second.getContext().getIdentifier());
        assertEquals(2, channelIds(ChannelType.Browser).stream().distinct().count());
        assertEquals(channelIds(ChannelType.Browser), channelIds(ChannelType.Render));
        // waiting for a channel that is there already leaves no listener behind
        int listeners = IPC.getDefault().getIPCChannelListeners().size();
        IPC.getDefault().waitChannel(channelIds(ChannelType.Browser).get(0), ChannelType.Browser);
        assertEquals(listeners, IPC.getDefault().getIPCChannelListeners().size());

        CountDownLatch disposed = new CountDownLatch(1);
        first.addDisposeListener(event -> disposed.countDown());
        first.dispose();
        assertTrue(disposed.await(10, TimeUnit.SECONDS));
        assertTrue(first.isDisposed());
        assertFalse(second.isDisposed());
        assertTrue(standIn.isAlive());

        // The last browser stops the IPC, which waits for the process to exit.
        second.dispose();
        assertFalse(standIn.isAlive());
        assertFalse(BrowserCore.isInitialized());

        // initialize() starts a new process and keeps it up after its browsers are gone;
        // shutdown() acts on Mac only.
        BrowserCore.initialize();
        ProcessHandle restarted = standIn();
        new Browser().dispose();
        BrowserCore.shutdown();
        assertNotEquals(standIn.pid(), restarted.pid());
        assertTrue(restarted.isAlive());
        assertTrue(BrowserCore.isInitialized());
    }

    private static List<Long> channelIds(ChannelType type) {
        return IPC.getDefault().getChannels().stream().filter(channel -> channel.getType() == type)
                .map(Channel::getChannelId).sorted().toList();
    }

    private static ProcessHandle standIn() {
        return ProcessHandle.current().children()
                .filter(process -> process.info().commandLine().orElse("").contains("standin."))
                .findFirst().orElseThrow();
    }
}

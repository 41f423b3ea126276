/*
 * Runs the IPC layer against real processes, sockets and threads. The tests cover a launcher that
 * exits before it connects, creating the library link on Linux, a server that survives a client
 * resetting its connection and reports stopping once, and a memory writer that survives an
 * interrupt. The first test changes the global chromium directory, and the third test sets it back
 * from a value read when the class loads.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import static com.teamdev.jxbrowser.chromium.Waits.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.teamdev.jxbrowser.chromium.BehindLicence;
import com.teamdev.jxbrowser.chromium.BrowserCore;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ServerAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ShutdownMessage;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IPCTest {

    /* The stand-in's chromium dir, which the first test replaces. */
    private static final String CHROMIUM_DIR = BrowserPreferences.getChromiumDir();

    @Test
    void reportsAProcessThatExitsBeforeItConnects(@TempDir Path dir) throws Exception {
        // The stand-in's chromium dir, with a launcher that fails at once.
        for (File file : new File(BrowserPreferences.getChromiumDir()).listFiles(File::isFile)) {
            // Only regular files are copied; NOFOLLOW_LINKS copies symbolic links as links, not as
            // their targets.
            Files.copy(file.toPath(), dir.resolve(file.getName()), LinkOption.NOFOLLOW_LINKS);
        }
        // The loop copies no directories, so an empty locales directory is created by hand.
        Files.createDirectory(dir.resolve("locales"));
        // The launcher is replaced by a script that exits with code 3; it must be executable so
        // that it starts and exits instead of failing to launch.
        Files.writeString(dir.resolve("jxbrowser-chromium"), "#!/bin/sh\nexit 3\n");
        dir.resolve("jxbrowser-chromium").toFile().setExecutable(true);
        BrowserPreferences.setChromiumDir(dir.toString());
        BehindLicence.start();

        // The exit code of the process that died reaches the caller in the IPCException message.
        IPCException e = assertThrows(IPCException.class, BrowserCore::initialize);
        assertEquals("IPC process exited. Exit code: 3", e.getMessage());
    }

    @Test
    void linksAMissingLibraryIntoADirWithASpace(@TempDir Path dir) throws Exception {
        // The install path contains a space, and the link must still be created in it.
        Path install = Files.createDirectory(dir.resolve("chromium dir"));
        new ExternalChromiumProcessLinux(install.toString()).preProcessRun(new ProcessBuilder());
        assertTrue(Files.isSymbolicLink(install.resolve("libudev.so.0")));
    }

    @Test
    void serverGoesOnAfterAClientThatLeftAndStopsOnce() throws Exception {
        // Puts back the directory that the first test may have replaced.
        BrowserPreferences.setChromiumDir(CHROMIUM_DIR);
        Server server = new Server();
        AtomicInteger stopped = new AtomicInteger();
        server.addServerListener(new ServerAdapter() {
            @Override
            public void onServerStarted() {
                // a client that connects and resets its connection before it is accepted
                try (Socket gone = new Socket("127.0.0.1", server.getPort())) {
                    // A zero linger makes close reset the connection instead of closing it in
                    // order.
                    gone.setSoLinger(true, 0);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public void onServerStopped() {
                stopped.incrementAndGet();
            }
        });
        // Port 0 lets the system pick a free port, read back through getPort. start runs on its
        // own thread until stop.
        Thread thread = new Thread(() -> server.start(0));
        thread.start();
        await(server::isStarted);
        try (Socket client = new Socket("127.0.0.1", server.getPort())) {
            // The timeout makes a stuck server fail the read instead of blocking the test.
            client.setSoTimeout(10000);
            // the next client still gets its connection data
            assertTrue(new DataInputStream(client.getInputStream()).readInt() > 0);
        }

        // After stop, start's thread must end within 10 s, and onServerStopped must have fired
        // exactly once.
        server.stop();
        thread.join(10000);
        assertFalse(thread.isAlive());
        assertEquals(1, stopped.get());
    }

    @Test
    void anInterruptedWriterWaitsForTheNextMessage() throws Exception {
        SharedMemory memory = mock(SharedMemory.class);
        MemoryChannelWriter writer = new MemoryChannelWriter(mock(ChannelStream.class), memory, null);
        Thread thread = new Thread(writer);
        thread.setDaemon(true);
        thread.start();
        // The interrupt arrives before any message, so the writer has to survive it with nothing
        // to write.
        thread.interrupt();

        // Back in WAITING means the interrupt did not end the writer's loop.
        await(() -> thread.getState() == Thread.State.WAITING);
        writer.write(new ShutdownMessage(1));
        // The message written after the interrupt still reaches shared memory.
        verify(memory, timeout(10000)).write(any(byte[].class));
    }
}

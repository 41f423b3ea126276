/*
 * Runs a local HTTP server on a free loopback port and one shared Browser, then checks which
 * responses become downloads and how a download item saves, pauses, resumes and cancels. The
 * handler installed in start puts every offered item in asked and hands the choice to the volatile
 * decision field, so each test sets decision before loading a URL and then polls asked for the
 * item. serve answers paths shaped /type/status[/filename] with a short CSV body. serveHeld
 * registers exact paths that stream DATA in two halves separated by a latch, so tests can observe
 * partial progress, pause and cancel. All tests share the browser and the queue, so an item one
 * test leaves unpolled would be the next test's poll result.
 */
package com.teamdev.jxbrowser.chromium;

import static com.teamdev.jxbrowser.chromium.Waits.await;
import static com.teamdev.jxbrowser.chromium.Waits.load;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.NetError;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * B9, downloads, through the library and the Chromium stand-in: files the test's server sends
 * reach the DownloadHandler, are saved where it says while the DownloadListener hears the
 * progress, and pause, resume and cancel act on the transfer.
 */
class DownloadsTest {

    /**
     * HALF is 65536 bytes, so DATA is 131072 bytes, which serveHeld writes as two separate halves.
     */
    private static final int HALF = 64 * 1024;
    /**
     * start fills this with i * 31 truncated to a byte, e.g. index 9 holds 279 & 0xFF = 23, so a
     * saved file that is shifted or cut short fails the array comparison.
     */
    private static final byte[] DATA = new byte[2 * HALF];
    private static HttpServer server;
    private static Browser browser;
    /**
     * Holds every item the download handler is offered, in order; tests poll it with a timeout,
     * and the third test asserts it stays empty while pages are only shown.
     */
    private static final BlockingQueue<DownloadItem> asked = new LinkedBlockingQueue<>();
    /**
     * Volatile because the handler reads it on a browser thread while tests assign it on the test
     * thread; it must be set before any load that can be offered as a download, since the handler
     * calls it unchecked.
     */
    private static volatile DownloadHandler decision;

    @BeforeAll
    static void start() throws Exception {
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, which server() reads back for every URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", DownloadsTest::serve);
        // A cached pool lets a held response block on its latch without stopping other requests
        // from being served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        BehindLicence.start();
        browser = new Browser();
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadHTML("<p>Files</p>"), 20);
        // An exception thrown by decision leaves this lambda unhandled; the second test relies on
        // that counting as a refusal.
        browser.setDownloadHandler(item -> {
            asked.add(item);
            return decision.allowDownload(item);
        });
    }

    @AfterAll
    static void stop() {
        browser.dispose();
        server.stop(0);
    }

    /**
     * Sends a short text with the status, type and disposition the path's names give.
     */
    private static void serve(HttpExchange exchange) throws IOException {
        // The raw path keeps a percent-encoded file name encoded, so it goes unchanged into the
        // filename* parameter.
        String path = exchange.getRequestURI().getRawPath();
        try (OutputStream out = exchange.getResponseBody()) {
            // For "/text_plain/404/x.txt" the parts are text_plain, 404 and x.txt, giving
            // Content-Type text/plain, status 404 and an attachment named x.txt; only underscores
            // are replaced, so application_x-thing becomes application/x-thing.
            String[] parts = path.substring(1).split("/");
            byte[] body = "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", parts[0].replace('_', '/'));
            if (parts.length > 2) {
                // The UTF-8'' form carries a percent-encoded name, so caf%C3%A9%20list.zip arrives
                // as the name the second test asserts.
                exchange.getResponseHeaders().add("Content-Disposition",
                        "attachment; filename*=UTF-8''" + parts[2]);
            }
            exchange.sendResponseHeaders(Integer.parseInt(parts[1]), body.length);
            out.write(body);
        }
    }

    @Test
    void savesTheFileWithProgressPauseAndResume(@TempDir Path dir) throws Exception {
        // The saved directory does not exist in the fresh temp dir, yet the final read expects the
        // file inside it.
        Path target = dir.resolve("saved/data.bin");
        CountDownLatch secondHalf = new CountDownLatch(1);
        // This exact context is more specific than "/", so it takes the request; it stays
        // registered for the server's lifetime, which is why each test uses its own path.
        serveHeld("/data.bin", "application/octet-stream", secondHalf);
        List<Long> progress = new CopyOnWriteArrayList<>();
        // Pausing inside the handler, before it returns true, makes the transfer start paused; the
        // listener added here sees every later progress update.
        decision = item -> {
            item.setDestinationFile(target.toFile());
            item.addDownloadListener(
                    event -> progress.add(event.getDownloadItem().getReceivedBytes()));
            item.pause();
            return true;
        };
        // Snapshot of the page, to show afterwards that the download did not replace it.
        String page = browser.getHTML();
        // A response taken as a download ends the navigation with ABORTED, which load returns as a
        // FailLoadingEvent.
        FailLoadingEvent failed = load(browser, server() + "/data.bin");
        assertEquals(NetError.ABORTED, failed.getErrorCode());
        assertEquals(page, browser.getHTML());

        DownloadItem item = asked.poll(20, TimeUnit.SECONDS);
        assertNotNull(item);
        assertEquals(server() + "/data.bin", item.getURL());
        assertEquals("application/octet-stream", item.getMimeType());
        // The total comes from the Content-Length that serveHeld sends for the whole of DATA.
        assertEquals(DATA.length, item.getTotalBytes());
        // Paused before it began, nothing is read until it resumes.
        await(item::isPaused);
        // Gives a transfer that was wrongly running time to read bytes, so 0 received shows the
        // pause holds.
        Thread.sleep(500);
        assertEquals(0, item.getReceivedBytes());
        assertFalse(item.isCompleted());

        // Resumed, the listener hears of the first half before the server sends the second.
        item.resume();
        // A value strictly between 0 and 131072 must appear first; the server withholds the second
        // half until the latch is counted down, so completion cannot outrun this check.
        await(() -> progress.stream().anyMatch(received -> received > 0 && received < DATA.length));
        secondHalf.countDown();
        await(item::isCompleted);
        assertFalse(item.isPaused() || item.isCanceled());
        assertEquals(100, item.getPercentComplete());
        assertArrayEquals(DATA, Files.readAllBytes(target));
        // The name with .crdownload appended must be gone once the download completes, leaving
        // only the final file.
        assertFalse(Files.exists(dir.resolve("saved/data.bin.crdownload")));
    }

    @Test
    void canceledRefusedAndFailedDownloadsLeaveNoFile(@TempDir Path dir) throws Exception {
        // Cancelled halfway: the partial file goes.
        CountDownLatch held = new CountDownLatch(1);
        serveHeld("/held.zip", "application/zip", held);
        decision = item -> {
            item.setDestinationFile(dir.resolve("held.zip").toFile());
            return true;
        };
        // The navigation aborts as in the first test; its result is not needed here.
        load(browser, server() + "/held.zip");
        DownloadItem item = asked.poll(20, TimeUnit.SECONDS);
        // Waiting for the first half makes the cancel land mid-transfer rather than before any
        // bytes arrive.
        await(() -> item.getReceivedBytes() > 0);
        item.cancel();
        await(item::isCanceled);
        // canceled, the item stops listening, as a completed one does
        await(() -> IPC.getDefault().getMainChannel().getChannelListeners().stream()
                .noneMatch(listener -> listener.getClass().getEnclosingClass() == item.getClass()));
        // Releases the server thread; its write of the second half then fails or succeeds and is
        // swallowed either way.
        held.countDown();
        assertFalse(item.isCompleted());
        // An empty listing means neither held.zip nor any partial file is left; try-with-resources
        // closes the directory stream Files.list opens.
        await(() -> {
            try (var files = Files.list(dir)) {
                return files.count() == 0;
            }
        });

        // A handler that throws refuses: nothing is saved.
        decision = download -> {
            throw new IllegalStateException("no room");
        };
        // The percent-encoded name reaches the item through Content-Disposition.
        load(browser, server() + "/application_zip/200/caf%C3%A9%20list.zip");
        DownloadItem refused = asked.poll(20, TimeUnit.SECONDS);
        // Even refused, the item carries the decoded name from the header.
        assertEquals("café list.zip", refused.getDestinationFile().getName());
        // Allows time for any write that would wrongly happen after the refusal.
        Thread.sleep(300);
        assertFalse(refused.getDestinationFile().exists());
    }

    @Test
    void theResponseDecidesWhatIsDownloaded() throws Exception {
        // Every offered item is refused; this test only counts which loads are offered.
        decision = item -> false;
        // Shown: an HTML or JSON page, an error page even when it says attachment.
        assertNull(load(browser, server() + "/text_html/200"));
        assertNull(load(browser, server() + "/application_json/200"));
        // A 404 is shown even though its Content-Disposition says attachment.
        assertNull(load(browser, server() + "/text_plain/404/x.txt"));
        assertTrue(asked.isEmpty());
        // Saved: an attachment, text Chromium does not show, a type it does not know.
        for (String path : new String[]{"/text_plain/200/notes.txt", "/text_csv/200",
                "/application_x-thing/200"}) {
            // Each of these aborts the navigation and adds exactly one item, which the poll checks
            // with the path as its message.
            assertEquals(NetError.ABORTED, load(browser, server() + path).getErrorCode());
            assertNotNull(asked.poll(20, TimeUnit.SECONDS), path);
        }
    }

    /**
     * Serves DATA at the path: the first half at once, the second once the latch is released.
     */
    private static void serveHeld(String path, String type, CountDownLatch released) {
        // HttpServer rejects a second context with the same path, so each held path can be
        // registered once per server run.
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", type);
            // Content-Length covers all of DATA although the body is written in two parts.
            exchange.sendResponseHeaders(200, DATA.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(DATA, 0, HALF);
                out.flush();
                // Waits up to 30 seconds; if the latch is never released, the second half is still
                // written after the timeout.
                released.await(30, TimeUnit.SECONDS);
                out.write(DATA, HALF, HALF);
            } catch (InterruptedException | IOException e) {
                // the stand-in dropped the connection
            }
        });
    }

    /**
     * Uses the same loopback literal the server is bound to, with the port it was given.
     */
    private static String server() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}

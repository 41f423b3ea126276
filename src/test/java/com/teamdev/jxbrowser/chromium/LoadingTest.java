package com.teamdev.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.NetError;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.TitleListener;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * B2: loading content through the library and the Chromium stand-in, with pages the test makes.
 */
class LoadingTest {

    private static HttpServer server;
    private static String served;
    private static final AtomicInteger visits = new AtomicInteger();
    private static final CountDownLatch slowReleased = new CountDownLatch(1);
    private static Browser browser;

    @BeforeAll
    static void start() throws Exception {
        BehindLicence.start();
        // Port 0 lets the system pick a free port. served is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> respond(exchange,
                "<html><head><title>Visit " + visits.incrementAndGet() + "</title></head></html>"));
        server.createContext("/echo", exchange -> respond(exchange, "<title>"
                + exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test")
                + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                + "</title>"));
        server.createContext("/slow", exchange -> {
            try {
                // Holds the response until the latch is released or 30 seconds pass, which keeps
                // the load in flight long enough to stop.
                slowReleased.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            respond(exchange, "<p>late</p>");
        });
        server.start();
        served = "http://127.0.0.1:" + server.getAddress().getPort();
        browser = new Browser();
    }

    @AfterAll
    static void stop() {
        // Released before the server stops, so a handler still waiting cannot hold up stop(0). A
        // second countDown has no effect.
        slowReleased.countDown();
        browser.dispose();
        server.stop(0);
    }

    private static void respond(com.sun.net.httpserver.HttpExchange exchange, String html)
            throws java.io.IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        // The length passed is the UTF-8 byte count, not the string length, so non-ASCII pages are
        // not cut short.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void await(java.util.function.BooleanSupplier condition) throws Exception {
        // Polls every 20 ms for up to 20 seconds. The final assert checks the condition once more,
        // so a late success still passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void loadAndWait(Callback<Browser> load) {
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, load, 20);
    }

    @Test
    void loadsFilesServedPagesAndHtmlAndReportsFailures(@TempDir Path dir) throws Exception {
        List<String> titles = new CopyOnWriteArrayList<>();
        List<String> statuses = new CopyOnWriteArrayList<>();
        BlockingQueue<FailLoadingEvent> failures = new LinkedBlockingQueue<>();
        browser.addTitleListener(event -> titles.add(event.getTitle()));
        browser.addStatusListener(event -> statuses.add(event.getText()));
        LoadAdapter failed = new LoadAdapter() {
            @Override
            public void onFailLoadingFrame(FailLoadingEvent event) {
                failures.add(event);
            }
        };
        browser.addLoadListener(failed);
        Path file = Files.writeString(dir.resolve("page.html"),
                "<html><head><title>From a file</title></head><body><p>on disk</p></body></html>");
        String fileURL = file.toUri().toString();

        loadAndWait(b -> b.loadURL(fileURL));
        assertEquals(fileURL, browser.getURL());
        assertEquals("From a file", browser.getTitle());
        assertTrue(browser.getHTML().contains("<p>on disk</p>"));

        loadAndWait(b -> b.loadURL(served + "/page"));
        assertEquals("Visit 1", browser.getTitle());
        loadAndWait(Browser::reload);
        assertEquals("Visit 2", browser.getTitle());
        // The params carry the post body "a=1" and an extra header. The echo page writes them into
        // the title as "POST yes a=1".
        loadAndWait(b -> b.loadURL(new LoadURLParams(served + "/echo", "a=1", "X-Test: yes")));
        assertEquals("POST yes a=1", browser.getTitle());

        loadAndWait(b -> b.loadHTML("<p>no title here</p>"));
        // HTML without a title reports "about:blank" as its title.
        assertEquals("about:blank", browser.getTitle());
        assertTrue(browser.getHTML().contains("<p>no title here</p>"));
        assertFalse(browser.isLoading());

        browser.loadURL(dir.resolve("missing.html").toUri().toString());
        assertEquals(NetError.FILE_NOT_FOUND, failures.poll(20, TimeUnit.SECONDS).getErrorCode());
        int closedPort;
        // The socket is closed before use, so nothing is expected to be listening on that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        browser.loadURL("http://127.0.0.1:" + closedPort + "/");
        assertEquals(NetError.CONNECTION_REFUSED,
                failures.poll(20, TimeUnit.SECONDS).getErrorCode());
        // Neither failed load replaces the URL left by the last successful loadHTML.
        assertEquals("about:blank", browser.getURL());

        browser.removeLoadListener(failed);
        // Only the first five titles are compared, because the failed loads may add more after
        // them.
        assertEquals(List.of("From a file", "Visit 1", "Visit 2", "POST yes a=1", "about:blank"),
                titles.subList(0, 5));
        assertTrue(statuses.contains(fileURL) && statuses.contains(""));
    }

    @Test
    void stopAbortsALoadAndTheLoadHandlerCancelsOne() throws Exception {
        BlockingQueue<FailLoadingEvent> failures = new LinkedBlockingQueue<>();
        List<String> started = new CopyOnWriteArrayList<>();
        LoadAdapter listener = new LoadAdapter() {
            @Override
            public void onStartLoadingFrame(StartLoadingEvent event) {
                started.add(event.getValidatedURL());
            }

            @Override
            public void onFailLoadingFrame(FailLoadingEvent event) {
                failures.add(event);
            }
        };
        browser.addLoadListener(listener);

        browser.loadURL(served + "/slow");
        // isLoading is already true as soon as loadURL returns, before any start event arrives.
        assertTrue(browser.isLoading());
        // Stopping before the request has started would not test aborting an in-flight load.
        await(() -> started.contains(served + "/slow"));
        browser.stop();
        assertEquals(NetError.ABORTED, failures.poll(20, TimeUnit.SECONDS).getErrorCode());
        assertFalse(browser.isLoading());
        // Frees the handler thread now, rather than leaving it until the class ends.
        slowReleased.countDown();

        String before = browser.getURL();
        List<LoadParams> asked = new CopyOnWriteArrayList<>();
        browser.setLoadHandler(new LoadHandler() {
            @Override
            public boolean onLoad(LoadParams params) {
                asked.add(params);
                // Returning true for this URL cancels the load. The test then checks that the URL
                // stays the same and no start event is seen.
                return params.getURL().endsWith("/page?blocked");
            }

            @Override
            public boolean canNavigateOnBackspace() {
                return true;
            }

            @Override
            public boolean onCertificateError(CertificateErrorParams params) {
                return true;
            }
        });
        browser.loadURL(served + "/page?blocked");
        await(() -> !asked.isEmpty() && !browser.isLoading());
        assertEquals(LoadParams.LoadType.OTHER, asked.get(0).getType());
        assertEquals(before, browser.getURL());
        assertFalse(started.contains(served + "/page?blocked"));
        // The browser is shared across tests, so the handler and listener must be removed here or
        // they affect later loads.
        browser.setLoadHandler(null);
        browser.removeLoadListener(listener);
    }

    @Test
    void aTitleAScriptSetsIsTheBrowsersTitle() throws Exception {
        loadAndWait(b -> b.loadHTML("<title>Before</title>"));
        BlockingQueue<String> titles = new LinkedBlockingQueue<>();
        TitleListener listener = event -> titles.add(event.getTitle());
        browser.addTitleListener(listener);
        browser.executeJavaScript("document.title = 'After'");
        assertEquals("After", titles.poll(20, TimeUnit.SECONDS));
        assertEquals("After", browser.getTitle());
        browser.removeTitleListener(listener);
    }

    @Test
    void loadsDataURLs() throws Exception {
        String html = "<title>Caf\u00e9</title><p>base64</p>";
        // Base64 of the UTF-8 bytes, declared as utf-8, so the é in the title survives the round
        // trip.
        assertNull(Waits.load(browser, "data:text/html;charset=utf-8;base64,"
                + Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8))));
        assertEquals("Caf\u00e9", browser.getTitle());
        assertTrue(browser.getHTML().contains("<p>base64</p>"));
        assertNull(Waits.load(browser, "data:text/html;charset=iso-8859-1,"
                + "%3Ctitle%3ENa%EFve%20%231%3C/title%3E<p>%25</p>"));
        assertEquals("Na\u00efve #1", browser.getTitle());
        assertTrue(browser.getHTML().contains("<p>%</p>"));
    }

    @Test
    void loadCallsCheckTheirArguments() {
        assertThrows(IllegalArgumentException.class, () -> browser.loadURL((String) null));
        assertThrows(IllegalArgumentException.class, () -> browser.loadURL((LoadURLParams) null));
        assertThrows(IllegalArgumentException.class, () -> browser.loadHTML(""));
        assertThrows(IllegalArgumentException.class, () -> browser.loadHTML((LoadHTMLParams) null));
        assertThrows(IllegalArgumentException.class, () -> browser.loadData(null));
        // A frame id other than the main or focused one is checked with the render side.
        assertThrows(IllegalArgumentException.class, () -> browser.getHTML(123456789L));
    }
}

/*
 * Exercises a Browser's cookie, web storage and cache APIs against a local HttpServer, and checks
 * that page scripts see the same cookies and storage as the Java side. The server records each
 * request's Cookie header in sent, so a test can compare what the browser sends with what the API
 * set. Each test starts its own server and browser and disposes of both in finally. The last test
 * checks FileBackedStore's save and load round trip on its own file.
 */
package com.teamdev.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job B7 through the library and the Chromium stand-in: the cookies of a context, the local and
 * session web storage of a page the test serves, and clearing the cache; the page's scripts
 * share the cookies and the web storage. Also the file that an entry store is kept in.
 */
class StorageTest {

    /* The Cookie headers the server received. */
    private final List<String> sent = new CopyOnWriteArrayList<>();

    /**
     * Port 0 lets the system pick a free port, which callers read back through getAddress, and
     * every path answers with the same small page.
     */
    private HttpServer server() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf turns a missing header into the text "null", so a request without
            // cookies is still recorded.
            sent.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            byte[] page = "<html><body>storage</body></html>".getBytes(StandardCharsets.UTF_8);
            // A positive length sets the response size to the page's byte count, and close ends
            // the exchange.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    void keepsCookiesWebStorageAndClearsTheCache(@TempDir Path dataDir) throws Exception {
        BehindLicence.start();
        HttpServer server = server();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/shop/cart.html";
        Browser browser = new Browser(
                new BrowserContext(new BrowserContextParams(dataDir.toString())));
        try {
            Browser.invokeAndWaitFinishLoadingMainFrame(browser, loaded -> loaded.loadURL(url));

            CookieStorage cookies = browser.getCookieStorage();
            // The expiration is in microseconds since the epoch: the current milliseconds plus
            // 3,600,000 ms, converted by multiplying by 1000.
            long inAnHour = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis() + 3600_000);
            assertTrue(cookies.setCookie(url, "id", "42", "", "/", inAnHour, false, true));
            assertTrue(cookies.setSessionCookie(url, "cart", "3", "", "", false, false));
            assertFalse(cookies.setSessionCookie(url, "ad", "1", "example.com", "/", false, false));
            assertEquals(List.of("cart", "id"), names(cookies.getAllCookies(url)));
            // The empty path given for "cart" became "/shop", so at the root URL only "id", set
            // with path "/", is visible.
            assertEquals(List.of("id"), names(cookies.getAllCookies(url.replace("shop/", ""))));
            Cookie cart = cookies.getAllCookies(url).get(0);
            assertEquals("/shop", cart.getPath());
            assertTrue(cart.isSession());
            cookies.save();
            assertTrue(cookies.delete(cart));
            // Deleting the same cookie twice returns true the first time and false once it is
            // gone.
            assertFalse(cookies.delete(cart));
            // deleteAll returns how many cookies it removed, and only "id" is left after "cart"
            // was deleted.
            assertEquals(1, cookies.deleteAll());
            assertTrue(cookies.getAllCookies().isEmpty());

            WebStorage local = browser.getLocalWebStorage();
            WebStorage session = browser.getSessionWebStorage();
            assertTrue(local.setItem("theme", "dark"));
            assertTrue(local.setItem("lang", "en"));
            assertTrue(session.setItem("step", "2"));
            assertEquals(2, local.length());
            // key(0) is "lang" although "theme" was set first, so key indices do not follow
            // insertion order.
            assertEquals("lang", local.key(0));
            assertEquals("dark", local.getItem("theme"));
            // Local and session storage are separate: "step" lives only in session storage, and
            // clearing local storage below leaves it there.
            assertNull(local.getItem("step"));
            assertTrue(local.removeItem("theme"));
            assertFalse(local.contains("theme"));
            assertTrue(local.clear());
            assertEquals(0, local.length());
            assertTrue(session.contains("step"));

            CountDownLatch cleared = new CountDownLatch(1);
            browser.getCacheStorage().clearCache();
            // clearCache is called both without and with a callback, and the latch counts down
            // only when the callback runs.
            browser.getCacheStorage().clearCache(cleared::countDown);
            assertTrue(cleared.await(10, TimeUnit.SECONDS));
        } finally {
            browser.dispose();
            server.stop(0);
        }
    }

    @Test
    void pageScriptsShareTheWebStorage() throws Exception {
        BehindLicence.start();
        HttpServer server = server();
        Browser browser = new Browser();
        try {
            Browser.invokeAndWaitFinishLoadingMainFrame(browser, loaded -> loaded.loadURL(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            assertTrue(browser.getLocalWebStorage().setItem("theme", "dark"));
            assertEquals("dark 1", browser.executeJavaScriptAndReturnValue(
                    "localStorage.getItem('theme') + ' ' + localStorage.length").getStringValue());
            browser.executeJavaScriptAndReturnValue(
                    "localStorage.setItem('lang', 'en'); sessionStorage.setItem('step', 3)");
            assertEquals("en", browser.getLocalWebStorage().getItem("lang"));
            assertEquals("3", browser.getSessionWebStorage().getItem("step"));
            assertEquals("lang", browser.executeJavaScriptAndReturnValue(
                    "localStorage.key(0)").getStringValue());
        } finally {
            browser.dispose();
            server.stop(0);
        }
    }

    @Test
    void documentCookieIsTheContextsCookies(@TempDir Path dataDir) throws Exception {
        BehindLicence.start();
        HttpServer server = server();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Browser browser = new Browser(
                new BrowserContext(new BrowserContextParams(dataDir.toString())));
        try {
            Browser.invokeAndWaitFinishLoadingMainFrame(browser, loaded -> loaded.loadURL(url));
            CookieStorage cookies = browser.getCookieStorage();
            browser.executeJavaScriptAndReturnValue("document.cookie = 'script=1; path=/'");
            assertEquals(List.of("script"), names(cookies.getAllCookies(url)));
            assertTrue(cookies.setSessionCookie(url, "plain", "2", "", "/", false, false));
            // The last argument makes "secret" HTTP-only, so document.cookie below leaves it out
            // while the reload still sends it to the server.
            assertTrue(cookies.setSessionCookie(url, "secret", "3", "", "/", false, true));
            assertEquals("script=1; plain=2",
                    browser.executeJavaScriptAndReturnValue("document.cookie").getStringValue());
            Browser.invokeAndWaitFinishLoadingMainFrame(browser, Browser::reload);
            // The last recorded header belongs to the reload's request, which carries all three
            // cookies.
            assertEquals("script=1; plain=2; secret=3", sent.get(sent.size() - 1));
        } finally {
            browser.dispose();
            server.stop(0);
        }
    }

    @Test
    void aFileBackedStoreKeepsEmptyValuesAndTellsOfAFailedSave(@TempDir Path dir) {
        FileBackedStore store = new FileBackedStore(dir.resolve("entries").toFile());
        // An empty value is written and must come back as "" after load, neither dropped nor
        // turned into null.
        store.addEntry(new StoreEntry("theme", "", "example.com"));
        store.save();
        FileBackedStore loaded = new FileBackedStore(dir.resolve("entries").toFile());
        loaded.load();
        assertEquals(1, loaded.getEntryCount());
        assertEquals("", loaded.getEntry(0).getValue());
        assertEquals("example.com", loaded.getEntry(0).getDomain());
        // a folder where the file should be cannot be written
        assertThrows(UncheckedIOException.class, () -> new FileBackedStore(dir.toFile()).save());
    }

    /**
     * Stream.toList keeps the cookies' order, so list equality checks the order as well as the
     * names.
     */
    private static List<String> names(List<Cookie> cookies) {
        return cookies.stream().map(Cookie::getName).toList();
    }
}

package com.teamdev.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.NetError;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job B8 through the library and the Chromium stand-in: the test's own server on 127.0.0.1 is
 * the context's HTTP proxy for the site "shop.test" and serves a redirect chain, a page behind
 * Basic authentication, a form and an https page with a self-signed certificate; the delegate,
 * the ResourceHandler, the CertificateVerifier and the LoadHandler see each request and change it.
 */
class NetworkTest {

    /**
     * Written from the server's threads and the browser's callbacks while the test thread reads,
     * so both lists must tolerate concurrent adds and iteration.
     */
    private final List<String> served = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    void delegateSeesAndChangesTheRequestsOfLoads(@TempDir Path dir) throws Exception {
        BehindLicence.start();
        // Port 0 takes any free port, and the real one is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        HttpsServer secure = httpsServer(dir);
        BrowserContextParams params = new BrowserContextParams(dir.resolve("data").toString());
        String proxy = "127.0.0.1:" + server.getAddress().getPort();
        params.setProxyConfig(ProxyConfig.custom(proxy, "127.0.0.1"));
        BrowserContext context = new BrowserContext(params);
        NetworkService network = context.getNetworkService();
        network.setNetworkDelegate(recorder());
        // Any URL ending in /ads is vetoed, which is why that load fails with ABORTED.
        network.setResourceHandler(resource -> !resource.getURL().endsWith("/ads"));
        // Every certificate is rejected here, so the LoadHandler always gets a certificate error;
        // its false answer lets the https page load anyway.
        network.setCertificateVerifier(check -> {
            events.add("verify " + check.getHostName() + " " + check.getResultFlags());
            return CertificateVerifyResult.INVALID;
        });
        Browser browser = new Browser(BrowserType.LIGHTWEIGHT, context);
        browser.setLoadHandler(certificateErrors(error -> {
            events.add("certificate error " + error.getCertificateError());
            return false;
        }));
        try {
            // The delegate rewrites /old to /start before anything is sent, so /old is never
            // served. The server's redirects then lead from /start to /middle and from /middle to
            // /final.
            assertNull(load(browser, loaded -> loaded.loadURL("http://shop.test/old")));
            assertEquals("http://shop.test/final", browser.getURL());
            // The request URI is absolute because the request went through the proxy, and "yes" is
            // the X-Test header the delegate added.
            assertEquals(List.of("GET http://shop.test/start yes",
                    "GET http://shop.test/middle yes", "GET http://shop.test/final yes"), served);
            // the async callbacks come in order on one thread: the last one tells they all came
            awaitEvent("onDestroyed http://shop.test/final");
            // containsAll, not equals: other callbacks are logged too, and their order is not
            // checked here.
            assertTrue(events.containsAll(List.of(
                    "onBeforeRedirect http://shop.test/old 307 http://shop.test/start",
                    "onBeforeRedirect http://shop.test/start 302 http://shop.test/middle",
                    "onBeforeRedirect http://shop.test/middle 301 http://shop.test/final",
                    "onBeforeSendProxyHeaders http://shop.test/final HTTP " + proxy,
                    "onCanSetCookies http://shop.test/final [visits]",
                    "onResponseStarted http://shop.test/final",
                    "onDataReceived http://shop.test/final",
                    "onCompleted http://shop.test/final 200 SUCCESS")));

            // Keeps only the next load's requests for the equality check below.
            served.clear();
            assertNull(load(browser, loaded -> loaded.loadURL("http://shop.test/secret")));
            // The visits cookie reaches /secret because /final set it with Path=/.
            assertTrue(events.contains("onAuthRequired shop.test:80 Basic shop"));
            assertTrue(events.contains("onCanGetCookies http://shop.test/secret [visits]"));
            // The first request, with no credentials, gets 401. The retry carries the user the
            // delegate gave in onAuthRequired.
            assertEquals(List.of("GET http://shop.test/secret yes",
                    "GET http://shop.test/secret yes ann"), served);

            served.clear();
            // The page posts q=1, but the delegate rewrites the form to q=2, and the server echoes
            // the body it got.
            LoadURLParams form = new LoadURLParams("http://shop.test/form", "q=1",
                    "Content-Type: application/x-www-form-urlencoded");
            assertNull(load(browser, loaded -> loaded.loadURL(form)));
            assertEquals(List.of("POST http://shop.test/form yes q=2"), served);

            // the harmless mistake: the ResourceHandler vetoes the page, which fails to load
            FailLoadingEvent failed =
                    load(browser, loaded -> loaded.loadURL("http://shop.test/ads"));
            assertEquals(NetError.ABORTED, failed.getErrorCode());

            String https = "https://127.0.0.1:" + secure.getAddress().getPort() + "/";
            assertNull(load(browser, loaded -> loaded.loadURL(https)));
            assertTrue(events.contains("verify 127.0.0.1 [AUTHORITY_INVALID]"));
            assertTrue(events.contains("certificate error CERT_INVALID"));
            assertTrue(events.contains("onBeforeSendProxyHeaders " + https + " DIRECT bypassed"));
            assertEquals(https, browser.getURL());
            // Only the path is logged, because this request went direct to the https server and
            // not through the proxy.
            assertEquals("GET / yes", served.get(served.size() - 1));
        } finally {
            // The browser is disposed before the servers stop, so no load is still talking to
            // them.
            browser.dispose();
            server.stop(0);
            secure.stop(0);
        }
    }

    /**
     * A PAC script served by the test's server sends the .test hosts through that server and the
     * plain host name localhost directly; a broken one in a file is reported with its line, and
     * its context's loads go directly.
     */
    @Test
    void pacScriptChoosesTheProxyAndItsErrorsAreReported(@TempDir Path dir) throws Exception {
        BehindLicence.start();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // create already binds the socket, so the port is known before start and can go into the
        // script.
        int port = server.getAddress().getPort();
        // For .test hosts the test expects the PROXY entry, this server, to carry the request. A
        // plain host name such as localhost goes DIRECT.
        byte[] script = ("function FindProxyForURL(url, host) {\n"
                + "    if (dnsDomainIs(host, '.test') && shExpMatch(myIpAddress(), '*.*.*.*'))\n"
                + "        return 'SOCKS5; PROXY 127.0.0.1:" + port + "; DIRECT';\n"
                + "    return isPlainHostName(host) ? 'DIRECT' : 'PROXY 127.0.0.1:1';\n"
                + "}\n").getBytes(StandardCharsets.UTF_8);
        server.createContext("/proxy.pac", exchange -> {
            exchange.sendResponseHeaders(200, script.length);
            exchange.getResponseBody().write(script);
            exchange.close();
        });
        server.createContext("/", this::serve);
        server.start();
        Path broken = Files.writeString(dir.resolve("broken.pac"),
                "function FindProxyForURL(url, host) {\n    return proxyFor(host);\n}\n");
        // Each browser gets its own data directory and context, so each has its own proxy
        // configuration.
        Browser browser = pacBrowser(dir.resolve("a"), "http://127.0.0.1:" + port + "/proxy.pac");
        Browser direct = pacBrowser(dir.resolve("b"), broken.toUri().toString());
        try {
            String local = "http://localhost:" + port + "/direct";
            assertNull(load(browser, loaded -> loaded.loadURL("http://shop.test/pac")));
            assertNull(load(browser, loaded -> loaded.loadURL(local)));
            // The broken script gives no proxy, so this load goes direct and its proxy event has
            // no " pac" suffix.
            assertNull(load(direct, loaded -> loaded.loadURL(local)));
            assertEquals(List.of("GET http://shop.test/pac yes", "GET /direct yes",
                    "GET /direct yes"), served);
            // The PAC error is reported asynchronously, so it is polled for, not just checked.
            awaitEvent("onPACScriptError 2 ReferenceError: \"proxyFor\" is not defined.");
            assertTrue(events.containsAll(List.of(
                    "onBeforeSendProxyHeaders http://shop.test/pac HTTP 127.0.0.1:" + port + " pac",
                    "onBeforeSendProxyHeaders " + local + " DIRECT :0 pac",
                    "onBeforeSendProxyHeaders " + local + " DIRECT :0")));
        } finally {
            browser.dispose();
            direct.dispose();
            server.stop(0);
        }
    }

    /**
     * The scripts, stylesheet, image and frame a served page names are asked for with their
     * types and go through the delegate; a vetoed script is never requested and does not run.
     */
    @Test
    void resourcesThePageNamesAreRequestedUnlessVetoed(@TempDir Path dir) throws Exception {
        BehindLicence.start();
        Map<String, String> site = Map.of("/shop.html", "<html><head>"
                        + "<link rel='stylesheet' href='shop.css'><script src='ads.js'></script>"
                        + "<script src='app.js'></script></head><body><img src='logo.png'>"
                        + "<iframe src='frame.html'></iframe></body></html>",
                "/ads.js", "var ads = true;",
                "/app.js", "var ran = typeof ads == 'undefined' ? 'app only' : 'app and ads';",
                "/shop.css", "p { color: red }", "/logo.png", "image", "/frame.html", "<p>in</p>");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            served.add(exchange.getRequestURI().getPath());
            // A path not in site makes get return null and the handler throw, so the page may name
            // only these paths.
            byte[] body = site.get(exchange.getRequestURI().getPath())
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String origin = "http://127.0.0.1:" + server.getAddress().getPort();
        BrowserContext context =
                new BrowserContext(new BrowserContextParams(dir.resolve("data").toString()));
        List<String> asked = new CopyOnWriteArrayList<>();
        context.getNetworkService().setNetworkDelegate(recorder());
        context.getNetworkService().setResourceHandler(resource -> {
            asked.add(resource.getResourceType() + " " + resource.getURL());
            return !resource.getURL().endsWith("/ads.js");
        });
        Browser browser = new Browser(BrowserType.LIGHTWEIGHT, context);
        try {
            assertNull(load(browser, loaded -> loaded.loadURL(origin + "/shop.html")));
            // equals checks the order too: the main frame first, then the resources in the order
            // the page names them.
            assertEquals(List.of("MAIN_FRAME " + origin + "/shop.html",
                    "STYLESHEET " + origin + "/shop.css", "SCRIPT " + origin + "/ads.js",
                    "SCRIPT " + origin + "/app.js", "IMAGE " + origin + "/logo.png",
                    "SUB_FRAME " + origin + "/frame.html"), asked);
            // ads.js was vetoed, so it is asked about but never served; app.js therefore sees no
            // ads variable.
            assertEquals(List.of("/shop.html", "/shop.css", "/app.js", "/logo.png",
                    "/frame.html"), served);
            assertEquals("app only",
                    browser.executeJavaScriptAndReturnValue("ran").getStringValue());
            // The frame's completion comes last and asynchronously, so it is awaited before the
            // image's is checked.
            awaitEvent("onCompleted " + origin + "/frame.html 200 SUCCESS");
            assertTrue(events.contains("onCompleted " + origin + "/logo.png 200 SUCCESS"));
        } finally {
            browser.dispose();
            server.stop(0);
        }
    }

    /**
     * A file the delegate adds to multipart upload data reaches the server in its part.
     */
    @Test
    void anAddedFileIsSentInItsPart(@TempDir Path dir) throws Exception {
        BehindLicence.start();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        Path file = Files.writeString(dir.resolve("notes.txt"), "file\r\ncontents");
        BrowserContext context =
                new BrowserContext(new BrowserContextParams(dir.resolve("data").toString()));
        // Every delegate method ends up here. Only the request's upload data is changed, and
        // boolean methods answer true.
        context.getNetworkService().setNetworkDelegate((NetworkDelegate) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{NetworkDelegate.class},
                (self, method, args) -> {
                    if (args[0] instanceof BeforeURLRequestParams) {
                        BeforeURLRequestParams request = (BeforeURLRequestParams) args[0];
                        // The multipart Content-Type of the load below makes the upload data a
                        // MultipartFormData.
                        MultipartFormData form = (MultipartFormData) request.getUploadData();
                        form.setFilePair("doc", file.toString());
                        request.setUploadData(form);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));
        Browser browser = new Browser(BrowserType.LIGHTWEIGHT, context);
        try {
            // A single part, a=1, with boundary XyZ. The added file part must come after it and
            // before the closing boundary.
            String body = "--XyZ\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n"
                    + "--XyZ--\r\n";
            assertNull(load(browser, loaded -> loaded.loadURL(new LoadURLParams(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/upload", body,
                    "Content-Type: multipart/form-data; boundary=XyZ"))));
            // The file part carries the full path as filename and an empty Content-Type, and the
            // file's CRLF reaches the server unchanged.
            assertTrue(served.get(0).endsWith("\r\nContent-Disposition: form-data; name=\"doc\";"
                    + " filename=\"" + file + "\"\r\nContent-Type: \r\n\r\nfile\r\ncontents"
                    + "\r\n--XyZ--"), served.get(0));
        } finally {
            browser.dispose();
            server.stop(0);
        }
    }

    /**
     * After the LoadHandler refuses a certificate, the next load to that server, which serves
     * one connection at a time, finishes: the refused connection was closed.
     */
    @Test
    void aRefusedCertificatesConnectionIsClosed(@TempDir Path dir) throws Exception {
        BehindLicence.start();
        // A backlog of 50 on loopback; the thread below still accepts one connection at a time.
        SSLServerSocket socket = (SSLServerSocket) sslContext(dir).getServerSocketFactory()
                .createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket connection = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            connection.getInputStream(), StandardCharsets.ISO_8859_1));
                    // Reads header lines up to the blank line and reads no body. If a connection
                    // stays open, this blocks and the next connection waits.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); ) {
                        line = in.readLine();
                    }
                    // Content-Length 17 is the length of "<title>ok</title>".
                    connection.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 17"
                            + "\r\nConnection: close\r\n\r\n<title>ok</title>")
                            .getBytes(StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    // the next connection, or the socket is closed
                }
            }
        });
        // A daemon thread cannot keep the JVM alive. Closing the socket makes accept throw, and
        // the loop ends.
        serving.setDaemon(true);
        serving.start();
        // true cancels the load: the first is refused, the second let through
        List<Boolean> cancel = new CopyOnWriteArrayList<>(List.of(true, false));
        Browser browser = new Browser();
        // Each certificate error takes the next answer, so a third error would make remove(0)
        // throw.
        browser.setLoadHandler(certificateErrors(error -> cancel.remove(0)));
        try {
            String https = "https://127.0.0.1:" + socket.getLocalPort() + "/";
            // Refused, so the load fails and returns its failure event.
            assertNotNull(load(browser, b -> b.loadURL(https)));
            // This load finishes only if the refused connection was closed, freeing the
            // one-at-a-time server.
            assertNull(load(browser, b -> b.loadURL(https)));
            assertEquals("ok", browser.getTitle());
        } finally {
            browser.dispose();
            socket.close();
        }
    }

    /**
     * A LoadHandler that lets each load go and answers certificate errors as given (true
     * cancels the load).
     */
    private static LoadHandler certificateErrors(Predicate<CertificateErrorParams> cancel) {
        // onLoad false lets every load go, and backspace never navigates.
        return new LoadHandler() {
            public boolean onLoad(LoadParams load) {
                return false;
            }

            public boolean canNavigateOnBackspace() {
                return false;
            }

            public boolean onCertificateError(CertificateErrorParams error) {
                return cancel.test(error);
            }
        };
    }

    private Browser pacBrowser(Path data, String pacURL) {
        BrowserContextParams params = new BrowserContextParams(data.toString());
        params.setProxyConfig(ProxyConfig.url(pacURL));
        BrowserContext context = new BrowserContext(params);
        context.getNetworkService().setNetworkDelegate(recorder());
        return new Browser(BrowserType.LIGHTWEIGHT, context);
    }

    /**
     * The site behind the proxy: /start and /middle redirect, /final sets a cookie, /secret wants
     * Basic credentials, /form echoes its body; each request is logged with its X-Test header.
     */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // substring(6) skips "Basic ", and only the user name before the first colon is logged.
        String user = authorization == null ? "" : " " + new String(Base64.getDecoder()
                .decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":")[0];
        // The whole body is read before the response is sent, so it can be echoed.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // A missing X-Test header is logged as "null".
        served.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + exchange.getRequestHeaders().getFirst("X-Test") + user
                + (body.isEmpty() ? "" : " " + body));
        int status = 200;
        if (path.equals("/start") || path.equals("/middle")) {
            status = path.equals("/start") ? 302 : 301;
            // /middle's Location is the relative "final", which resolves against /middle to
            // /final.
            exchange.getResponseHeaders().add("Location",
                    path.equals("/start") ? "/middle" : "final");
        } else if (path.equals("/final")) {
            exchange.getResponseHeaders().add("Set-Cookie", "visits=1; Path=/");
        } else if (path.equals("/secret") && !"Basic YW5uOnB3".equals(authorization)) {
            status = 401;
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"shop\"");
        }
        // The title is the request path, and any request body is echoed after it.
        byte[] page = ("<title>" + path + "</title>" + body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, page.length);
        exchange.getResponseBody().write(page);
        exchange.close();
    }

    /**
     * Logs each callback with what it was given; rewrites /old to /start, adds the header X-Test,
     * changes the form's q to 2, answers the authentication.
     */
    private NetworkDelegate recorder() {
        return (NetworkDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{NetworkDelegate.class}, (self, method, args) -> {
                    String name = method.getName();
                    // Every delegate callback gets at least one argument. The log line starts with
                    // the method's name.
                    Object params = args[0];
                    String text = params instanceof RequestParams
                            ? name + " " + ((RequestParams) params).getURL() : name;
                    if (params instanceof BeforeURLRequestParams) {
                        BeforeURLRequestParams request = (BeforeURLRequestParams) params;
                        if (request.getURL().endsWith("/old")) {
                            request.setURL("http://shop.test/start");
                        }
                        if (request.getUploadData() instanceof FormData) {
                            FormData form = (FormData) request.getUploadData();
                            form.setPair("q", "2");
                            request.setUploadData(form);
                        }
                    } else if (params instanceof BeforeSendHeadersParams) {
                        BeforeSendHeadersParams send = (BeforeSendHeadersParams) params;
                        send.getHeadersEx().setHeader("X-Test", "yes");
                    } else if (params instanceof BeforeRedirectParams) {
                        BeforeRedirectParams redirect = (BeforeRedirectParams) params;
                        text += " " + redirect.getResponseCode() + " " + redirect.getNewURL();
                    } else if (params instanceof BeforeSendProxyHeadersParams) {
                        BeforeSendProxyHeadersParams proxy = (BeforeSendProxyHeadersParams) params;
                        text += " " + proxy.getProxyType() + (proxy.didBypassProxy() ? " bypassed"
                                : " " + proxy.getProxyServerAddress().getHost() + ":"
                                + proxy.getProxyServerAddress().getPort())
                                + (proxy.didUsePacScript() ? " pac" : "");
                    } else if (params instanceof RequestCompletedParams) {
                        RequestCompletedParams completed = (RequestCompletedParams) params;
                        text += " " + completed.getResponseCode() + " " + completed.getStatus();
                    } else if (params instanceof AuthRequiredParams) {
                        AuthRequiredParams auth = (AuthRequiredParams) params;
                        text += " " + auth.getHost() + ":" + auth.getPort() + " " + auth.getScheme()
                                + " " + auth.getRealm();
                        auth.setUsername("ann");
                        auth.setPassword("pw");
                    } else if (params instanceof PACScriptErrorParams) {
                        PACScriptErrorParams error = (PACScriptErrorParams) params;
                        text += " " + error.getLineNumber() + " " + error.getErrorText();
                    } else if (params instanceof String) {
                        text += " " + params + " " + ((List<?>) args[1]).stream()
                                .map(cookie -> ((Cookie) cookie).getName()).toList();
                    }
                    events.add(text);
                    // Boolean callbacks answer true, so cookies may be set and read.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
    }

    private void awaitEvent(String event) throws InterruptedException {
        // Polls up to 200 times 50 ms, 10 seconds in all; the assertion then names the missing
        // event.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(50);
        }
        assertTrue(events.contains(event), event);
    }

    /**
     * Runs the load and waits for its end: null when the main frame finished, else its failure.
     */
    private static FailLoadingEvent load(Browser browser, Consumer<Browser> action)
            throws Exception {
        CompletableFuture<FailLoadingEvent> end = new CompletableFuture<>();
        // Only main-frame ends complete the future, so subframe loads cannot end the wait early.
        LoadAdapter listener = new LoadAdapter() {
            @Override
            public void onFinishLoadingFrame(FinishLoadingEvent event) {
                if (event.isMainFrame()) {
                    end.complete(null);
                }
            }

            @Override
            public void onFailLoadingFrame(FailLoadingEvent event) {
                if (event.isMainFrame()) {
                    end.complete(event);
                }
            }
        };
        // Added before the action runs, so a load that ends at once is not missed.
        browser.addLoadListener(listener);
        try {
            action.accept(browser);
            // Throws TimeoutException after 20 seconds without an end.
            return end.get(20, TimeUnit.SECONDS);
        } finally {
            // Removed every time, so listeners do not pile up across loads on the same browser.
            browser.removeLoadListener(listener);
        }
    }

    /**
     * An https server on 127.0.0.1 with a certificate that keytool signs itself.
     */
    private HttpsServer httpsServer(Path dir) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(dir)));
        server.createContext("/", this::serve);
        server.start();
        return server;
    }

    /**
     * TLS with a key and a certificate for 127.0.0.1 that keytool makes and signs itself.
     */
    private static SSLContext sslContext(Path dir) throws Exception {
        Path store = dir.resolve("server.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin",
                "keytool").toString(), "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "secret")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store.toFile())) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
        factory.init(keys, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the JDK defaults; the server asks no client
        // certificate.
        ssl.init(factory.getKeyManagers(), null, null);
        return ssl;
    }
}

package com.teamdev.jxbrowser.chromium;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import com.teamdev.jxbrowser.chromium.dom.By;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * B9, dialogs, through the library and the Chromium stand-in: the page's alert, confirm, prompt
 * and onbeforeunload, the choosers of its file and colour inputs, the warning before a posted
 * page is posted again, and the client certificate an https server asks for reach the
 * DialogHandler, and the page gets what it answered.
 */
class DialogsTest {

    private static final String FORM = "<html><head><title>Form</title><script>var changes = [];"
            + "window.onbeforeunload = function () {"
            + "  return document.getElementById('name').value ? 'Unsaved name' : undefined; };"
            + "</script></head><body><input id='name' value=''>"
            + "<input id='files' type='file' multiple onchange='changes.push(this.value)'>"
            + "<input id='color' type='color' value='#102030' onchange='changes.push(this.value)'>"
            + "</body></html>";
    private static final char[] PASSWORD = "secret".toCharArray();

    private final BlockingQueue<String> asked = new LinkedBlockingQueue<>();

    @Test
    void pageGetsTheHandlersAnswers(@TempDir Path dir) throws Exception {
        BehindLicence.start();
        List<String> posts = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            respond(exchange, "<title>Posted " + posts.size() + "</title>");
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/order";
        Browser browser = new Browser();
        browser.setDialogHandler(recorder(Files.writeString(dir.resolve("a.txt"), "one"),
                Files.writeString(dir.resolve("b.txt"), "three")));
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadHTML(FORM), 20);

        assertTrue(script(browser, "alert('Saved'); confirm('Delete all?') && !confirm('Keep?')")
                .getBooleanValue());
        assertEquals("ANN", script(browser, "prompt('Name?', 'ann')").getStringValue());
        // a prompt the handler cancels gives null
        assertTrue(script(browser, "prompt('Again?') === null").getBooleanValue());
        assertEquals(List.of("alert Saved", "confirm Delete all?", "confirm Keep?",
                "prompt Name? ann", "prompt Again? "), take(5));

        // a click on a file input (from script) and on a colour input (through the DOM)
        script(browser, "document.getElementById('files').click()");
        browser.getDocument().findElement(By.id("color")).click();
        waitFor(() -> script(browser, "changes.length").getNumberValue() == 2);
        assertEquals(List.of("files OPEN_MULTIPLE", "color 16,32,48"), take(2));
        assertEquals("C:\\fakepath\\a.txt,#ff8000 b.txt 5", script(browser, "var chosen = "
                + "document.getElementById('files').files; changes + ' ' + chosen[1].name + ' '"
                + " + chosen[1].size").getStringValue());

        // leaving with an unsaved name: the handler throws the first time, so the page stays
        script(browser, "document.getElementById('name').value = 'ann'");
        browser.loadURL(url);
        assertEquals(List.of("unload Unsaved name false"), take(1));
        waitFor(() -> !browser.isLoading());
        assertEquals("Form", browser.getTitle());
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadURL(new LoadURLParams(url,
                "name=ann", "Content-Type: application/x-www-form-urlencoded")), 20);
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.reload(true), 20);
        assertEquals(List.of("unload Unsaved name false", "repost"), take(2));
        assertEquals("Posted 2", browser.getTitle());
        assertEquals(List.of("name=ann", "name=ann"), posts);
        browser.dispose();
        server.stop(0);
    }

    @Test
    void httpsServerGetsTheCertificateChosen(@TempDir Path dir) throws Exception {
        BehindLicence.start();
        KeyStore client = keys(dir, "client", "CN=Ann");
        // the context's certificate store, in its data directory, under an empty password
        Path data = Files.createDirectories(dir.resolve("data"));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("ann", client.getKey("client", PASSWORD), new char[0],
                client.getCertificateChain("client"));
        try (OutputStream out = Files.newOutputStream(data.resolve("ClientCertificates.p12"))) {
            store.store(out, new char[0]);
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("ann", client.getCertificate("client"));
        HttpsServer server = httpsServer(keys(dir, "server", "CN=127.0.0.1"), trusted);
        String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        Browser browser = new Browser(BrowserType.LIGHTWEIGHT,
                new BrowserContext(new BrowserContextParams(data.toString())));
        browser.setDialogHandler(recorder());
        browser.setLoadHandler(new LoadHandler() {
            public boolean onLoad(LoadParams params) {
                return false;
            }

            public boolean canNavigateOnBackspace() {
                return false;
            }

            public boolean onCertificateError(CertificateErrorParams params) {
                return false;
            }
        });
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadURL(url), 20);
        assertEquals(List.of("certificate 127.0.0.1:" + server.getAddress().getPort() + " Ann"),
                take(1));
        assertEquals("CN=Ann", browser.getTitle());
        browser.dispose();
        server.stop(0);
    }

    /**
     * Records each question; cancels prompts without a default and throws at the first
     * before-unload question.
     */
    private DialogHandler recorder(Path... files) {
        return new DialogHandler() {
            private int unloads;

            public void onAlert(DialogParams params) {
                asked.add("alert " + params.getMessage());
            }

            public CloseStatus onConfirmation(DialogParams params) {
                asked.add("confirm " + params.getMessage());
                return params.getMessage().startsWith("Delete") ? CloseStatus.OK
                        : CloseStatus.CANCEL;
            }

            public CloseStatus onPrompt(PromptDialogParams params) {
                asked.add("prompt " + params.getMessage() + " " + params.getPromptText());
                params.setPromptText(params.getPromptText().toUpperCase());
                return params.getPromptText().isEmpty() ? CloseStatus.CANCEL : CloseStatus.OK;
            }

            public CloseStatus onBeforeUnload(UnloadDialogParams params) {
                asked.add("unload " + params.getMessage() + " " + params.isReload());
                if (unloads++ == 0) {
                    throw new IllegalStateException("a slip of the handler");
                }
                return CloseStatus.OK;
            }

            public CloseStatus onFileChooser(FileChooserParams params) {
                asked.add("files " + params.getMode());
                List<String> paths = new ArrayList<>();
                for (Path file : files) {
                    paths.add(file.toString());
                }
                params.setSelectedFiles(paths.toArray(new String[0]));
                return CloseStatus.OK;
            }

            public CloseStatus onColorChooser(ColorChooserParams params) {
                Color color = params.getColor();
                asked.add("color " + color.getRed() + "," + color.getGreen() + ","
                        + color.getBlue());
                params.setColor(new Color(255, 128, 0));
                return CloseStatus.OK;
            }

            public CloseStatus onSelectCertificate(CertificatesDialogParams params) {
                HostPortPair server = params.getHostPortPair();
                Certificate first = params.getCertificates().get(0);
                asked.add("certificate " + server.getHost() + ":" + server.getPort() + " "
                        + first.getSubjectName());
                params.setSelectedCertificate(first);
                return CloseStatus.OK;
            }

            public CloseStatus onReloadPostData(ReloadPostDataParams params) {
                asked.add("repost");
                return CloseStatus.OK;
            }
        };
    }

    private List<String> take(int count) throws InterruptedException {
        List<String> taken = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String question = asked.poll(20, TimeUnit.SECONDS);
            if (question != null) {
                taken.add(question);
            }
        }
        return taken;
    }

    private static JSValue script(Browser browser, String script) {
        return browser.executeJavaScriptAndReturnValue(script);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void respond(HttpExchange exchange, String page) throws IOException {
        byte[] body = page.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A key and a certificate that keytool signs itself.
     */
    private static KeyStore keys(Path dir, String alias, String name) throws Exception {
        Path file = dir.resolve(alias + ".p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin",
                "keytool").toString(), "-genkeypair", "-alias", alias, "-keyalg", "RSA",
                "-dname", name, "-validity", "2", "-storetype", "PKCS12", "-keystore",
                file.toString(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    /**
     * An https server on 127.0.0.1 that needs a client certificate it trusts and shows its name.
     */
    private static HttpsServer httpsServer(KeyStore keys, KeyStore trusted) throws Exception {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        trustManagers.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = ssl.getDefaultSSLParameters();
                parameters.setNeedClientAuth(true);
                params.setSSLParameters(parameters);
            }
        });
        server.createContext("/", exchange -> respond(exchange, "<title>"
                + ((HttpsExchange) exchange).getSSLSession().getPeerPrincipal().getName()
                + "</title>"));
        server.start();
        return server;
    }
}

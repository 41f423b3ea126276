/*
 * Tests page features on one shared Browser, with a local HTTP server on a port picked at start
 * that answers every path with the same small PDF body. The Chromium switch that provides two fake
 * capture devices of each kind is set in start before the Browser is made. Each test installs
 * handlers, filters or providers on that browser, then checks what both the Java side and the
 * page's script observe. Several callbacks throw on purpose to show the page still goes on. The
 * plugin test restores the plugins preference it changes, because the browser is shared.
 */
package com.teamdev.jxbrowser.chromium;

import static com.teamdev.jxbrowser.chromium.Waits.await;
import static com.teamdev.jxbrowser.chromium.Waits.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.chromium.events.NetError;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * B9 through the library and the Chromium stand-in: full screen from the page's script, the
 * plugin list and the PluginFilter deciding whether a PDF is shown, and the media stream devices
 * a page asks for (the stand-in's fake ones).
 */
class PageFeaturesTest {

    private static HttpServer server;
    private static Browser browser;

    @BeforeAll
    static void start() throws Exception {
        // device-count=2 is why the device test expects two cameras and two microphones.
        BrowserPreferences.setChromiumSwitches("--use-fake-device-for-media-stream=device-count=2");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same bytes, so /report.pdf, /denied.pdf and /disabled.pdf differ
        // only in how the plugin filter and preferences treat them.
        server.createContext("/", exchange -> {
            byte[] body = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
            exchange.getResponseHeaders().add("Content-Type", "application/pdf");
            // The length is sent up front because the body is fully known.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        BehindLicence.start();
        browser = new Browser();
    }

    @AfterAll
    static void stop() {
        // The browser goes first, while the server it may still be talking to is up; stop(0) does
        // not wait for open exchanges.
        browser.dispose();
        server.stop(0);
    }

    @Test
    void theFullScreenHandlerHearsThePageEnterAndLeave() throws Exception {
        // A thread-safe list, because await reads it while the handler appends.
        List<String> calls = new CopyOnWriteArrayList<>();
        browser.setFullScreenHandler(new FullScreenHandler() {
            @Override
            public void onFullScreenEnter() {
                calls.add("enter");
                // The handler throws after recording, yet the test still expects the page to reach
                // full screen.
                throw new IllegalStateException("no screen");
            }

            @Override
            public void onFullScreenExit() {
                calls.add("exit");
            }
        });
        // The page counts fullscreenchange events in its own variable so the script side can be
        // checked apart from the Java handler.
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadHTML("<div id='clip'>clip"
                + "</div><script>var changes = 0; document.addEventListener('fullscreenchange', "
                + "function () { changes++; });</script>"), 20);

        browser.executeJavaScript("document.getElementById('clip').requestFullscreen()");
        assertEquals("clip", value("document.fullscreenElement.id"));
        // The second exitFullscreen call comes right after the first, and the test expects it to
        // be rejected with a TypeError.
        browser.executeJavaScript("var failed = ''; document.exitFullscreen(); "
                + "document.exitFullscreen().catch(function (e) { failed = e.name; })");
        assertEquals("TypeError", value("failed"));
        assertTrue(browser.executeJavaScriptAndReturnValue("document.fullscreenElement").isNull());
        // Two changes: one entering and one leaving.
        assertEquals(2.0, browser.executeJavaScriptAndReturnValue("changes").getNumberValue());
        // The handler calls are awaited rather than asserted at once, since they need not have
        // arrived when the script returns.
        await(() -> calls.equals(Arrays.asList("enter", "exit")));
    }

    @Test
    void thePluginFilterDecidesWhetherAPdfIsShownOrSaved() throws Exception {
        List<PluginInfo> plugins = browser.getPluginManager().getPluginsInfo();
        assertEquals(1, plugins.size());
        assertEquals("PDF Viewer", plugins.get(0).getName());
        assertEquals(Arrays.asList("application/pdf"), plugins.get(0).getMimeTypes());
        assertEquals(PluginType.BROWSER_PLUGIN, plugins.get(0).getType());
        assertFalse(browser.getPluginManager().isNPAPIPluginsSupported());

        // The queue lets the test wait up to 20 seconds for each URL that reaches the download
        // handler.
        BlockingQueue<String> saved = new LinkedBlockingQueue<>();
        browser.setDownloadHandler(item -> {
            saved.add(item.getURL());
            return false;
        });
        List<String> asked = new CopyOnWriteArrayList<>();
        // A one-element array, so the lambda reads whatever answer the loop sets before each load.
        String[] answer = {"allow"};
        browser.getPluginManager().setPluginFilter(plugin -> {
            asked.add(plugin.getName());
            if (answer[0].equals("throw")) {
                throw new IllegalStateException("no answer");
            }
            return answer[0].equals("allow");
        });

        // Allowed, and when the filter throws (plugins stay allowed): the viewer shows it.
        for (String filter : new String[]{"allow", "throw"}) {
            answer[0] = filter;
            // load gives null for these loads and an error with ABORTED for the blocked ones
            // below.
            assertNull(load(browser, url("/report.pdf")));
            assertEquals("report.pdf", browser.getTitle());
            assertTrue(browser.getHTML().contains("<embed type=\"application/pdf\" src=\""
                    + url("/report.pdf") + "\""));
        }
        // Denied, and with plugins disabled (the filter is not asked): it is downloaded.
        answer[0] = "deny";
        // A denied PDF aborts the navigation, and its URL goes to the download handler instead.
        assertEquals(NetError.ABORTED, load(browser, url("/denied.pdf")).getErrorCode());
        assertEquals(url("/denied.pdf"), saved.poll(20, TimeUnit.SECONDS));
        BrowserPreferences preferences = browser.getPreferences();
        preferences.setPluginsEnabled(false);
        // The preferences object is changed and then set back, so the change only takes effect
        // through setPreferences.
        browser.setPreferences(preferences);
        assertEquals(NetError.ABORTED, load(browser, url("/disabled.pdf")).getErrorCode());
        assertEquals(url("/disabled.pdf"), saved.poll(20, TimeUnit.SECONDS));
        // Three asks: allow, throw and deny; the disabled load is never put to the filter.
        assertEquals(Arrays.asList("PDF Viewer", "PDF Viewer", "PDF Viewer"), asked);
        // Restored, because the other tests share this browser.
        preferences.setPluginsEnabled(true);
        browser.setPreferences(preferences);
    }

    @Test
    void aPageGetsTheDevicesTheProviderChooses() throws Exception {
        MediaStreamDeviceManager devices = browser.getMediaStreamDeviceManager();
        List<MediaStreamDevice> cameras =
                devices.getMediaStreamDevices(MediaStreamType.VIDEO_CAPTURE);
        assertEquals(2, cameras.size());
        assertEquals("Fake Camera 2", cameras.get(1).getName());
        assertEquals(MediaStreamType.VIDEO_CAPTURE, cameras.get(1).getType());
        assertEquals(2, devices.getMediaStreamDevices(MediaStreamType.AUDIO_CAPTURE).size());

        List<String> requests = new CopyOnWriteArrayList<>();
        // The provider records the type and the offered count, throws for audio, and otherwise
        // picks the second device.
        devices.setMediaStreamDeviceProvider(request -> {
            requests.add(request.getMediaStreamType() + " "
                    + request.getMediaStreamDevices().size());
            if (request.getMediaStreamType() == MediaStreamType.AUDIO_CAPTURE) {
                throw new IllegalStateException("no microphone choice");
            }
            request.setDefaultMediaStreamDevice(request.getMediaStreamDevices().get(1));
        });
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadHTML("<p>Call</p>"), 20);
        String ask = "var got = ''; navigator.mediaDevices.getUserMedia(%s).then(function (s) {"
                + " got = s.getTracks().map(function (t) { return t.label; }).join(', '); },"
                + " function (e) { got = e.name; })";
        browser.executeJavaScript(String.format(ask, "{audio: true, video: {width: 640}}"));
        // The audio provider threw, yet the first microphone was used; for video, index 1 gives
        // Fake Camera 2.
        assertEquals("Fake Microphone 1, Fake Camera 2", got());
        // Audio is asked before video, and each is offered both devices.
        assertEquals(Arrays.asList("AUDIO_CAPTURE 2", "VIDEO_CAPTURE 2"), requests);

        // The provider chooses none: not allowed; nothing asked for: a TypeError.
        devices.setMediaStreamDeviceProvider(request -> request.setDefaultMediaStreamDevice(null));
        browser.executeJavaScript(String.format(ask, "{video: true}"));
        assertEquals("NotAllowedError", got());
        browser.executeJavaScript(String.format(ask, "{}"));
        assertEquals("TypeError", got());
    }

    private static String url(String path) {
        // The port is read from the server because it was bound to port 0.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static String value(String script) {
        return browser.executeJavaScriptAndReturnValue(script).getStringValue();
    }

    /**
     * What the page's getUserMedia call gave, once it answered (the library is asked meanwhile).
     */
    private static String got() throws Exception {
        // got starts as an empty string and only changes when the promise settles, so a non-empty
        // value marks the answer.
        await(() -> !value("got").isEmpty());
        return value("got");
    }
}

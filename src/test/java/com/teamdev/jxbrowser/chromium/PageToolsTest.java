/*
 * Tests find, selection, editor commands, frames, page saving, zoom, audio, preferences, remote
 * debugging and argument checks. Most tests share one browser that has PAGE loaded in start, so
 * selection, mute and preference changes carry over between them. Two tests write pages to a temp
 * directory, load them into their own Browser and dispose it in finally. The remote debugging port
 * switch is set before any Browser is made, and the URL built from it is checked later.
 */
package com.teamdev.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.chromium.dom.By;
import com.teamdev.jxbrowser.chromium.events.ZoomListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * B6: the page tools through the library and the Chromium stand-in, on a page the test makes.
 */
class PageToolsTest {

    /**
     * Two case-insensitive "apple" matches, one srcdoc frame, one empty frame, and an autoplaying
     * audio element for the audio check.
     */
    private static final String PAGE = "<html><head><title>Tools</title></head><body>"
            + "<p>Apple pie and apple juice</p><iframe srcdoc=\"<p>inner</p>\"></iframe>"
            + "<iframe></iframe><audio autoplay src=\"a.ogg\"></audio></body></html>";
    private static Browser browser;

    @BeforeAll
    static void start() throws Exception {
        BrowserPreferences.setChromiumSwitches("--remote-debugging-port=9229");
        BehindLicence.start();
        browser = new Browser();
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadHTML(PAGE), 20);
    }

    @AfterAll
    static void stop() {
        browser.dispose();
    }

    /**
     * Each call runs findText again, so repeating the same text moves the selection on.
     */
    private static void assertFound(int selected, int matches, SearchParams params) {
        SearchResult result = browser.findText(params);
        assertEquals(selected, result.getIndexOfSelectedMatch());
        assertEquals(matches, result.getNumberOfMatches());
    }

    @Test
    void findsSelectsListsFramesAndSaves(@TempDir Path dir) throws Exception {
        assertFound(1, 2, new SearchParams("apple"));
        // Same text again: selection moves from match 1 to 2 of 2.
        assertFound(2, 2, new SearchParams("apple"));
        // The three-argument form with both flags false starts again at 1.
        assertFound(1, 2, new SearchParams("apple", false, false));
        // StopFinding goes out on the browser channel, the selection is read on the render one.
        browser.stopFindingText(StopFindAction.KEEP_SELECTION);
        // The kept selection is the capitalised first match, read once the page side reports it.
        Waits.await(() -> "Apple".equals(browser.getSelectedText()));
        // With both flags true only one of the two matches counts.
        assertFound(1, 1, new SearchParams("apple", true, true));
        assertFound(0, 0, new SearchParams("pear"));

        assertTrue(browser.isCommandEnabled(EditorCommand.COPY));
        assertFalse(browser.isCommandEnabled(EditorCommand.PASTE));
        // SELECT_ALL selects only the main document's paragraph text; the frames' text is not in
        // the result.
        assertTrue(browser.executeCommand(EditorCommand.SELECT_ALL));
        assertEquals("Apple pie and apple juice", browser.getSelectedText());
        assertTrue(browser.getSelectedHTML().contains("<p>Apple pie and apple juice</p>"));

        List<Long> frames = browser.getFramesIds();
        // Two iframes give two ids, with the srcdoc frame first.
        assertEquals(2, frames.size());
        // The regex drops everything up to <body> and from </body> on, leaving only the frame's
        // body markup.
        assertEquals("<p>inner</p>", browser.getHTML(frames.get(0)).replaceAll(".*<body>|</body>.*", ""));
        assertTrue(browser.getFramesIds(frames.get(0)).isEmpty());

        Path saved = dir.resolve("page.html");
        // ONLY_HTML writes just the markup file.
        assertTrue(browser.saveWebPage(saved.toString(), dir.toString(), SavePageType.ONLY_HTML));
        assertTrue(Files.readString(saved).contains("<p>Apple pie and apple juice</p>"));
        // Saving fails and returns false when the target's parent directory does not exist.
        assertFalse(browser.saveWebPage(dir.resolve("none/page.html").toString(), dir.toString(),
                SavePageType.ONLY_HTML));
    }

    /**
     * A frame's src is loaded into it, with its own script context; find reaches its text.
     */
    @Test
    void framesLoadTheirSrcAndFindSearchesThem(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("inner.html"),
                "<p>kiwi only here</p><script>var where = 'inner';</script>");
        Path page = Files.writeString(dir.resolve("outer.html"),
                "<p>outer kiwi</p><iframe src='inner.html'></iframe>");
        Browser framed = new Browser();
        try {
            Browser.invokeAndWaitFinishLoadingMainFrame(framed,
                    b -> b.loadURL(page.toUri().toString()), 20);
            List<Long> frames = framed.getFramesIds();
            // One iframe gives one frame id, and its src is resolved against the outer file's URL.
            assertEquals(1, frames.size());
            long frame = frames.get(0);
            assertTrue(framed.getHTML(frame).contains("<p>kiwi only here</p>"));
            assertEquals("P", framed.getDocument(frame).findElement(By.tagName("p")).getNodeName());
            assertEquals("inner", framed.executeJavaScriptAndReturnValue(frame, "where")
                    .getStringValue());
            // where is defined only in the frame's own script context, not in the main one.
            assertTrue(framed.executeJavaScriptAndReturnValue("typeof where == 'undefined'")
                    .getBooleanValue());

            SearchResult result = framed.findText(new SearchParams("kiwi"));
            // One kiwi in the outer page plus one in the frame; the second search selects match 2,
            // which is the frame's, so the kept selection is read from that frame.
            assertEquals(2, result.getNumberOfMatches());
            assertEquals(2, framed.findText(new SearchParams("kiwi")).getIndexOfSelectedMatch());
            framed.stopFindingText(StopFindAction.KEEP_SELECTION);
            Waits.await(() -> "kiwi".equals(framed.getSelectedText(frame)));
            assertEquals(1, framed.findText(new SearchParams("only")).getNumberOfMatches());
        } finally {
            framed.dispose();
        }
    }

    /**
     * A complete page saves the images, stylesheets and scripts it loaded beside it.
     */
    @Test
    void savesACompletePageWithItsResources(@TempDir Path dir) throws Exception {
        // The bytes are only copied and compared exactly.
        Files.write(dir.resolve("logo.png"), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Files.writeString(dir.resolve("app.js"), "var loaded = true;");
        Path page = Files.writeString(dir.resolve("page.html"), "<script src='app.js'></script>"
                + "<img src='logo.png'><img src='missing.png'><img src='logo.png'>");
        Browser saving = new Browser();
        try {
            Browser.invokeAndWaitFinishLoadingMainFrame(saving,
                    b -> b.loadURL(page.toUri().toString()), 20);
            Path saved = dir.resolve("out/copy.html");
            Path resources = dir.resolve("out/copy_files");
            // Created first, since saving into a missing directory fails as shown above.
            Files.createDirectories(saved.getParent());
            assertTrue(saving.saveWebPage(saved.toString(), resources.toString(),
                    SavePageType.COMPLETE_HTML));
            assertArrayEquals(Files.readAllBytes(dir.resolve("logo.png")),
                    Files.readAllBytes(resources.resolve("logo.png")));
            assertEquals("var loaded = true;", Files.readString(resources.resolve("app.js")));
            String html = Files.readString(saved);
            assertTrue(html.contains("<script src=\"copy_files/app.js\"></script>"), html);
            // Both logo references point at the one saved copy, and the missing image keeps its
            // original src.
            assertTrue(html.contains("<img src=\"copy_files/logo.png\"><img src=\"missing.png\">"
                    + "<img src=\"copy_files/logo.png\">"), html);
            // Only logo.png and app.js: the repeated image is saved once and the missing one not
            // at all.
            assertEquals(2, Files.list(resources).count());
        } finally {
            saving.dispose();
        }
    }

    @Test
    void zoomsStepByStepAndTellsTheZoomService() throws Exception {
        ZoomService service = browser.getContext().getZoomService();
        BlockingQueue<Double> levels = new LinkedBlockingQueue<>();
        ZoomListener listener = event -> levels.add(event.getZoomLevel());
        service.addZoomListener(listener);

        // Zoom levels are logarithms base 1.2 of the scale factor; zoomIn steps from 1.2 to 1.25,
        // and two zoomOuts go 1.25 to 1.1 to 1.0, which is level 0.
        browser.setZoomLevel(1.0);
        browser.zoomIn();
        assertEquals(Math.log(1.25) / Math.log(1.2), browser.getZoomLevel(), 1e-9);
        browser.zoomOut();
        browser.zoomOut();
        assertEquals(0.0, browser.getZoomLevel(), 1e-9);
        service.setDefaultZoomLevel(2.0);
        // zoomReset goes to the service's default, here 2.0.
        browser.zoomReset();
        assertEquals(2.0, browser.getZoomLevel(), 1e-9);
        // The default is restored for the shared browser.
        service.setDefaultZoomLevel(0.0);

        // Five events in order: set, in, out, out, reset.
        double[] expected = {1.0, Math.log(1.25) / Math.log(1.2), Math.log(1.1) / Math.log(1.2),
                0.0, 2.0};
        for (double level : expected) {
            assertEquals(level, levels.poll(20, TimeUnit.SECONDS), 1e-9);
        }
        service.removeZoomListener(listener);
    }

    @Test
    void audioPreferencesAndRemoteDebugging() {
        // True because of the autoplaying audio in PAGE.
        assertTrue(browser.isAudioPlaying());
        browser.setAudioMuted(true);
        assertTrue(browser.isAudioMuted());

        // The object is changed and then applied with setPreferences, after which the getter
        // reflects it.
        BrowserPreferences preferences = browser.getPreferences();
        assertTrue(preferences.isJavaScriptEnabled());
        preferences.setJavaScriptEnabled(false);
        preferences.setDefaultEncoding("UTF-8");
        browser.setPreferences(preferences);
        assertFalse(browser.getPreferences().isJavaScriptEnabled());
        assertEquals("UTF-8", browser.getPreferences().getDefaultEncoding());

        // Port 9229 comes from the switch set in start.
        assertTrue(browser.getRemoteDebuggingURL().startsWith("http://127.0.0.1:9229/devtools/"));
    }

    @Test
    void pageToolCallsCheckTheirArguments() {
        assertThrows(IllegalArgumentException.class, () -> browser.findText(null));
        assertThrows(IllegalArgumentException.class, () -> browser.stopFindingText(null));
        assertThrows(IllegalArgumentException.class, () -> browser.isCommandEnabled(null));
        assertThrows(IllegalArgumentException.class,
                () -> browser.executeCommand((EditorCommand) null));
        assertThrows(IllegalArgumentException.class, () -> browser.setPreferences(null));
        // An empty file path is rejected like a null argument.
        assertThrows(IllegalArgumentException.class,
                () -> browser.saveWebPage("", "dir", SavePageType.ONLY_HTML));
        assertThrows(IllegalArgumentException.class,
                () -> browser.saveWebPage("file", null, SavePageType.ONLY_HTML));
        assertThrows(IllegalArgumentException.class, () -> browser.saveWebPage("file", "dir", null));
        // An unknown frame id is rejected rather than giving an empty selection.
        assertThrows(IllegalArgumentException.class, () -> browser.getSelectedText(987654321L));
    }
}

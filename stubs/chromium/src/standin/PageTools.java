package standin;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FindTextMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnZoomChangedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SaveWebPageMessage;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): the
 * page tools, computed from the page jsoup parsed and from what the library set. Find counts the
 * matches in the text of the page and then of its frames; the selection is the whole body after
 * SelectAll, or the active match when a find stops keeping it; zoom steps through Chromium's
 * preset zoom factors; saving writes the page's HTML, and for a complete page the images,
 * stylesheets and scripts its load brought.
 */
final class PageTools {

    /* Chromium's StopFindAction values; only CLEAR_SELECTION drops the active match. */
    private static final int CLEAR_SELECTION = 0;
    /* Chromium's SavePageType values. */
    private static final int SAVE_COMPLETE_HTML = 1;
    private static final int SAVE_MHTML = 2;
    /* Chromium's preset zoom factors; a zoom level is the power of 1.2 that gives the factor. */
    private static final double[] ZOOM_FACTORS = {0.25, 1 / 3.0, 0.5, 2 / 3.0, 0.75, 0.8, 0.9,
            1.0, 1.1, 1.25, 1.5, 1.75, 2.0, 2.5, 3.0, 4.0, 5.0};
    private static final double ZOOM_EPSILON = 0.001;

    private final ChromiumStandIn process;

    PageTools(ChromiumStandIn process) {
        this.process = process;
    }

    /**
     * Returns the active match and the number of matches. Finding the same text again moves the
     * active match on (forward or back, round the page); other text starts a new session.
     */
    static int[] find(BrowserState browser, FindTextMessage message) {
        synchronized (browser) {
            String text = message.getSearchText();
            List<long[]> matches = matches(browser, text, message.isMatchCase());
            int count = matches.size();
            boolean again = text.equals(browser.findText)
                    && message.isMatchCase() == browser.findMatchCase && browser.activeMatch > 0;
            if (count == 0) {
                browser.activeMatch = 0;
            } else if (again) {
                int step = message.isForward() ? 1 : count - 1;
                browser.activeMatch = (browser.activeMatch - 1 + step) % count + 1;
            } else {
                browser.activeMatch = message.isForward() ? 1 : count;
            }
            browser.findText = text;
            browser.findMatchCase = message.isMatchCase();
            return new int[]{browser.activeMatch, count};
        }
    }

    /**
     * Ends the find session; unless the action clears it, the active match becomes the selection.
     */
    static void stopFinding(BrowserState browser, int action) {
        synchronized (browser) {
            if (browser.findText != null && browser.activeMatch > 0) {
                long[] found = matches(browser, browser.findText, browser.findMatchCase)
                        .get(browser.activeMatch - 1);
                int start = (int) found[1];
                String match = text(document(browser, found[0]))
                        .substring(start, start + browser.findText.length());
                // Every action but CLEAR_SELECTION selects the active match here. In Chromium,
                // ACTIVATE_SELECTION also activates the match, such as following a link; here it
                // only selects it, like KEEP_SELECTION.
                select(browser, found[0], action == CLEAR_SELECTION ? "" : match,
                        action == CLEAR_SELECTION ? "" : Entities.escape(match));
            }
            browser.findText = null;
            browser.activeMatch = 0;
        }
    }

    /**
     * SelectAll selects the frame's body; Copy needs a selection. The page has no editable
     * content in the stand-in, so the editing commands are never enabled.
     */
    static boolean isCommandEnabled(BrowserState browser, long frameId, String command) {
        synchronized (browser) {
            Document document = document(browser, frameId);
            switch (command) {
                case "SelectAll":
                    return document != null && !document.body().childNodes().isEmpty();
                case "Copy":
                    return !selectedText(browser, frameId).isEmpty();
                default:
                    return false;
            }
        }
    }

    static boolean executeCommand(BrowserState browser, long frameId, String command) {
        synchronized (browser) {
            if (!isCommandEnabled(browser, frameId, command)) {
                return false;
            }
            if (command.equals("SelectAll")) {
                Document document = document(browser, frameId);
                select(browser, frameId(browser, frameId), document.body().text(),
                        document.body().html());
            }
            return true;
        }
    }

    static String selectedText(BrowserState browser, long frameId) {
        synchronized (browser) {
            return frameId(browser, frameId) == browser.selectionFrame ? browser.selectedText : "";
        }
    }

    static String selectedHTML(BrowserState browser, long frameId) {
        synchronized (browser) {
            return frameId(browser, frameId) == browser.selectionFrame ? browser.selectedHTML : "";
        }
    }

    /**
     * The main frame's sub-frames joined by "|"; the sub-frames have none of their own here.
     */
    static String framesIds(BrowserState browser, long frameId) {
        synchronized (browser) {
            if (!Loader.isMainFrame(browser, frameId)) {
                return "";
            }
            List<String> ids = new ArrayList<>();
            for (Long id : browser.frames.keySet()) {
                ids.add(String.valueOf(id));
            }
            return String.join("|", ids);
        }
    }

    static boolean isFrameExists(BrowserState browser, long frameId) {
        synchronized (browser) {
            return Loader.isMainFrame(browser, frameId) || browser.frames.containsKey(frameId);
        }
    }

    /**
     * The HTML of a frame's document as it is now.
     */
    static String html(BrowserState browser, long frameId) {
        synchronized (browser) {
            Document document = document(browser, frameId);
            return document == null ? "" : document.outerHtml();
        }
    }

    double zoomLevel(BrowserState browser) {
        synchronized (browser) {
            return browser.zoomLevel != null ? browser.zoomLevel
                    : process.getDefaultZoomLevel(browser.contextId);
        }
    }

    /**
     * Sets the browser's zoom level and tells the library's ZoomService when it changed.
     */
    void setZoomLevel(BrowserState browser, double zoomLevel) {
        synchronized (browser) {
            double old = zoomLevel(browser);
            browser.zoomLevel = zoomLevel;
            if (old != zoomLevel) {
                process.sendMain(new OnZoomChangedMessage(MessageUIDGenerator.generate(),
                        browser.contextId, zoomLevel, browser.url));
            }
        }
    }

    /**
     * Zooms in or out to the next preset factor (none past the last), or back to the context's
     * default level.
     */
    void zoom(BrowserState browser, int step) {
        synchronized (browser) {
            if (step == 0) {
                double old = zoomLevel(browser);
                browser.zoomLevel = null;
                if (old != zoomLevel(browser)) {
                    process.sendMain(new OnZoomChangedMessage(MessageUIDGenerator.generate(),
                            browser.contextId, zoomLevel(browser), browser.url));
                }
                return;
            }
            double factor = Math.pow(1.2, zoomLevel(browser));
            for (int i = 0; i < ZOOM_FACTORS.length; i++) {
                double next = ZOOM_FACTORS[step > 0 ? i : ZOOM_FACTORS.length - 1 - i];
                if (step > 0 ? next > factor + ZOOM_EPSILON : next < factor - ZOOM_EPSILON) {
                    setZoomLevel(browser, Math.log(next) / Math.log(1.2));
                    return;
                }
            }
        }
    }

    /**
     * Audio is playing when the page has a media element that plays by itself and is not muted:
     * the stand-in plays nothing else.
     */
    static boolean isAudioPlaying(BrowserState browser) {
        synchronized (browser) {
            return browser.document != null && !browser.document
                    .select("audio[autoplay]:not([muted]), video[autoplay]:not([muted])").isEmpty();
        }
    }

    /**
     * Writes the page's HTML to the file (as one MHTML part for MHTML); a complete page also gets
     * its resource directory. A file that cannot be written gives false.
     */
    static boolean save(BrowserState browser, SaveWebPageMessage message) {
        String html;
        String url;
        Map<Path, byte[]> files = new LinkedHashMap<>();
        synchronized (browser) {
            Document document = browser.document == null ? null : browser.document.clone();
            if (document != null && message.getSaveTypeValue() == SAVE_COMPLETE_HTML) {
                files = copies(browser, document, Path.of(message.getFilePath()),
                        Path.of(message.getDirPath()));
            }
            html = document == null ? "" : document.outerHtml();
            url = browser.url;
        }
        try {
            if (message.getSaveTypeValue() == SAVE_MHTML) {
                String boundary = "----MultipartBoundary--" + Long.toHexString(System.nanoTime());
                html = "MIME-Version: 1.0\r\nContent-Type: multipart/related; type=\"text/html\"; "
                        + "boundary=\"" + boundary + "\"\r\n\r\n--" + boundary + "\r\n"
                        + "Content-Type: text/html\r\nContent-Location: " + url + "\r\n\r\n"
                        + html + "\r\n--" + boundary + "--\r\n";
            }
            if (message.getSaveTypeValue() == SAVE_COMPLETE_HTML) {
                Files.createDirectories(Path.of(message.getDirPath()));
            }
            for (Map.Entry<Path, byte[]> file : files.entrySet()) {
                Files.write(file.getKey(), file.getValue());
            }
            Files.write(Path.of(message.getFilePath()), html.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | RuntimeException e) {
            ChromiumStandIn.log("failed to save the page of browser " + browser.id + ": " + e);
            return false;
        }
    }

    /**
     * B6: a file in the directory for each image, stylesheet and script of the page that its load
     * brought (data: URLs stay in the page), named after the URL's last path segment, with "(1)"
     * and on added for names taken; the copy of the page names the files, relative to the saved
     * page.
     */
    private static Map<Path, byte[]> copies(BrowserState browser, Document copy, Path file,
                                            Path dir) {
        Map<Path, byte[]> files = new LinkedHashMap<>();
        Map<String, Path> saved = new HashMap<>();
        for (Element element : copy.select("img[src], script[src], link[href]")) {
            String attribute = element.normalName().equals("link") ? "href" : "src";
            String url = Loader.url(element, attribute);
            Network.Response response = browser.resources.get(url);
            if (response == null || url.regionMatches(true, 0, "data:", 0, 5)) {
                continue;
            }
            Path target = saved.get(url);
            if (target == null) {
                URI uri = Storage.uri(url);
                String path = uri == null || uri.getPath() == null ? "" : uri.getPath();
                String name = path.endsWith("/") || path.isEmpty() ? "resource"
                        : path.substring(path.lastIndexOf('/') + 1);
                int dot = name.lastIndexOf('.');
                target = dir.resolve(name);
                for (int i = 1; files.containsKey(target); i++) {
                    target = dir.resolve(dot > 0 ? name.substring(0, dot) + "(" + i + ")"
                            + name.substring(dot) : name + "(" + i + ")");
                }
                saved.put(url, target);
                files.put(target, response.content);
            }
            element.attr(attribute, file.toAbsolutePath().getParent()
                    .relativize(target.toAbsolutePath()).toString().replace('\\', '/'));
        }
        return files;
    }

    /**
     * The DevTools front-end URL of the browser's page, served on the port of the
     * --remote-debugging-port switch; empty without that switch.
     */
    String remoteDebuggingURL(BrowserState browser) {
        String port = null;
        String address = "127.0.0.1";
        for (String value : process.getSwitches()) {
            if (value.startsWith("--remote-debugging-port=")) {
                port = value.substring(value.indexOf('=') + 1);
            } else if (value.startsWith("--remote-debugging-address=")) {
                address = value.substring(value.indexOf('=') + 1);
            }
        }
        if (port == null) {
            return "";
        }
        String host = address + ":" + port;
        return "http://" + host + "/devtools/inspector.html?ws=" + host + "/devtools/page/"
                + browser.id;
    }

    /**
     * The frame and the start of each match in the text of the page, then of each of its frames;
     * they do not overlap.
     */
    private static List<long[]> matches(BrowserState browser, String text, boolean matchCase) {
        List<long[]> matches = new ArrayList<>();
        if (text.isEmpty() || browser.document == null) {
            return matches;
        }
        Map<Long, Document> documents = new LinkedHashMap<>();
        documents.put(browser.mainFrameId, browser.document);
        documents.putAll(browser.frames);
        for (Map.Entry<Long, Document> document : documents.entrySet()) {
            String page = text(document.getValue());
            for (int i = 0; i + text.length() <= page.length(); i++) {
                if (page.regionMatches(!matchCase, i, text, 0, text.length())) {
                    matches.add(new long[]{document.getKey(), i});
                    i += text.length() - 1;
                }
            }
        }
        return matches;
    }

    private static String text(Document document) {
        return document.body().text();
    }

    private static void select(BrowserState browser, long frameId, String text, String html) {
        browser.selectionFrame = frameId;
        browser.selectedText = text;
        browser.selectedHTML = html;
    }

    /**
     * The frame an id names: the main and the focused frame are the main frame here.
     */
    private static long frameId(BrowserState browser, long frameId) {
        return Loader.isMainFrame(browser, frameId) ? browser.mainFrameId : frameId;
    }

    private static Document document(BrowserState browser, long frameId) {
        return Loader.isMainFrame(browser, frameId) ? browser.document : browser.frames.get(frameId);
    }
}

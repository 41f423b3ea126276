package standin;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.NetError;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.LoadDataMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.LoadURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidCommitProvisionalLoadForFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidFailProvisionalLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidFinishLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidStartProvisionalLoadForFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDocumentAvailableInMainFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDocumentLoadedInFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHandleLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRenderViewCreatedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnStatusChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTitleChangeMessage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): loads
 * pages into a browser's main frame and keeps its navigation history. Each navigation runs on a
 * thread of its own: it asks the library's LoadHandler (OnHandleLoad, posted on the Render
 * channel), announces the provisional load, fetches the page (file: and http: URLs through
 * java.net, loadData content as given), parses it with jsoup, commits it (URL, document, title,
 * frames, history entry) and sends the commit, document, title and finish events; a fetch that
 * fails sends the fail event with the NetError code of the failure. The status text is the URL
 * being loaded while its load runs, empty after. A newer navigation or Stop voids an older one.
 */
final class Loader {

    /* Chromium's page transitions and its back/forward qualifier. */
    private static final int TRANSITION_TYPED = 1;
    private static final int TRANSITION_RELOAD = 8;
    private static final int TRANSITION_FORWARD_BACK = 0x01000000;
    /* Chromium's navigation types and policy, as LoadParams reads them. */
    private static final int LOAD_TYPE_BACK_FORWARD = 2;
    private static final int LOAD_TYPE_RELOAD = 3;
    private static final int LOAD_TYPE_OTHER = 5;
    private static final int LOAD_POLICY_CURRENT_TAB = 2;
    /* Chromium's net error codes (NetError). */
    private static final int ERR_FAILED = -2;
    private static final int ERR_ABORTED = -3;
    private static final int ERR_FILE_NOT_FOUND = -6;
    private static final int ERR_TIMED_OUT = -7;
    private static final int ERR_CONNECTION_REFUSED = -102;
    private static final int ERR_NAME_NOT_RESOLVED = -105;
    private static final int ERR_INVALID_URL = -300;
    private static final int ERR_UNKNOWN_URL_SCHEME = -302;

    private static final long NO_PARENT_FRAME = -1;
    private static final int TIMEOUT_MILLIS = 30000;
    private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^;\"\\s]+)");

    private final ChromiumStandIn process;
    private final Network network;
    private final ExecutorService threads = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Loader");
        thread.setDaemon(true);
        return thread;
    });

    Loader(ChromiumStandIn process, Network network) {
        this.process = process;
        this.network = network;
    }

    /**
     * What one navigation loads: a URL to fetch or data to take, and the history entry it goes to
     * (null for a new one). A URL load may bring extra headers ("Name: value" lines) and POST data.
     */
    private static final class Request {
        final String url;
        final String data;
        final String mimeType;
        final BrowserState.HistoryEntry entry;
        final int loadType;
        final int transition;
        String extraHeaders;
        byte[] postData;

        Request(String url, String data, String mimeType, BrowserState.HistoryEntry entry,
                int loadType, int transition) {
            this.url = url;
            this.data = data;
            this.mimeType = mimeType;
            this.entry = entry;
            this.loadType = loadType;
            this.transition = transition;
        }
    }

    private static final class Page {
        final String url;
        final Document document;
        final int httpStatusCode;

        Page(String url, Document document, int httpStatusCode) {
            this.url = url;
            this.document = document;
            this.httpStatusCode = httpStatusCode;
        }
    }

    /**
     * Only the main frame is loaded into. The Render channel opens with the browser's first load,
     * which the LoadHandler is not asked about: the library has not yet given the browser out.
     */
    void loadURL(BrowserState browser, Connection channel, LoadURLMessage message) {
        if (!isMainFrame(browser, message.getFrameId())) {
            ChromiumStandIn.log("no frame " + message.getFrameId() + " to load into in browser " +
                    browser.id);
            return;
        }
        boolean first = browser.renderChannel == null;
        if (first) {
            process.openRenderChannel(browser);
            channel.send(new OnRenderViewCreatedMessage(uid()));
        }
        Request request = new Request(message.getURL(), null, null, null, LOAD_TYPE_OTHER,
                TRANSITION_TYPED);
        request.extraHeaders = message.getExtraHeaders();
        request.postData = Storage.field(message, "postData");
        navigate(browser, channel, request, !first);
    }

    /**
     * The page's URL is the base URL the library gave (about:blank when none).
     */
    void loadData(BrowserState browser, LoadDataMessage message) {
        if (!isMainFrame(browser, message.getFrameId())) {
            ChromiumStandIn.log("no frame " + message.getFrameId() + " to load into in browser " +
                    browser.id);
            return;
        }
        String baseURL = message.getBaseURL();
        String url = baseURL == null || baseURL.isEmpty() ? "about:blank" : baseURL;
        navigate(browser, browser.browserChannel, new Request(url, message.getData(),
                message.getMimeType(), null, LOAD_TYPE_OTHER, TRANSITION_TYPED), true);
    }

    void reload(BrowserState browser) {
        reload(browser, false);
    }

    /**
     * A page that was posted is posted again; B9: when checkForRepost, only if the DialogHandler
     * lets it (Dialogs).
     */
    void reload(BrowserState browser, boolean checkForRepost) {
        BrowserState.HistoryEntry entry;
        synchronized (browser) {
            entry = current(browser);
        }
        if (entry != null) {
            Request request = new Request(entry.url, entry.data, entry.mimeType, entry,
                    LOAD_TYPE_RELOAD, TRANSITION_RELOAD);
            request.postData = entry.postData;
            if (checkForRepost && entry.postData != null) {
                Dialogs.repostWarning(browser,
                        () -> navigate(browser, browser.browserChannel, request, true));
                return;
            }
            navigate(browser, browser.browserChannel, request, true);
        }
    }

    /**
     * An index outside the history is ignored, as Chromium does.
     */
    void goToIndex(BrowserState browser, int index) {
        BrowserState.HistoryEntry entry;
        synchronized (browser) {
            if (index < 0 || index >= browser.history.size()) {
                return;
            }
            entry = browser.history.get(index);
        }
        navigate(browser, browser.browserChannel, new Request(entry.url, entry.data,
                entry.mimeType, entry, LOAD_TYPE_BACK_FORWARD,
                TRANSITION_TYPED | TRANSITION_FORWARD_BACK), true);
    }

    void goToOffset(BrowserState browser, int offset) {
        int index;
        synchronized (browser) {
            index = browser.historyIndex + offset;
        }
        goToIndex(browser, index);
    }

    /**
     * Stops the running load: an announced provisional load fails with ERR_ABORTED.
     */
    void stop(BrowserState browser) {
        synchronized (browser) {
            if (!browser.loading) {
                return;
            }
            browser.navigation++;
            browser.loading = false;
            if (browser.provisionalURL != null) {
                fail(browser, browser.browserChannel, browser.provisionalURL, ERR_ABORTED);
            }
        }
    }

    static boolean isMainFrame(BrowserState browser, long frameId) {
        return frameId == Browser.MAIN_FRAME_ID || frameId == Browser.FOCUSED_FRAME_ID
                || frameId == browser.mainFrameId;
    }

    static BrowserState.HistoryEntry current(BrowserState browser) {
        int index = browser.historyIndex;
        return index >= 0 && index < browser.history.size() ? browser.history.get(index) : null;
    }

    /**
     * Chromium does not remove the current entry; the current index follows the removal.
     */
    static boolean removeEntry(BrowserState browser, int index) {
        synchronized (browser) {
            if (index < 0 || index >= browser.history.size() || index == browser.historyIndex) {
                return false;
            }
            browser.history.remove(index);
            if (index < browser.historyIndex) {
                browser.historyIndex--;
            }
            return true;
        }
    }

    private void navigate(BrowserState browser, Connection channel, Request request, boolean ask) {
        long number;
        synchronized (browser) {
            number = ++browser.navigation;
            browser.loading = true;
        }
        threads.execute(() -> run(browser, channel, request, ask, number));
    }

    private void run(BrowserState browser, Connection channel, Request request, boolean ask,
                     long number) {
        long frame = browser.mainFrameId;
        // B9: the page's onbeforeunload may keep it (Dialogs).
        boolean cancel = !Dialogs.beforeUnload(browser, request.loadType == LOAD_TYPE_RELOAD)
                || ask && isCanceled(browser, request);
        synchronized (browser) {
            if (browser.navigation != number) {
                return;
            }
            if (cancel) {
                browser.loading = false;
                return;
            }
            browser.provisionalURL = request.url;
            channel.send(new OnDidStartProvisionalLoadForFrameMessage(uid(), frame, NO_PARENT_FRAME,
                    true, request.url, false));
            channel.send(new OnStatusChangeMessage(uid(), request.url));
        }
        Page page;
        int error = 0;
        try {
            page = fetch(browser, request);
        } catch (IOException | RuntimeException e) {
            page = null;
            error = errorCode(e);
        }
        synchronized (browser) {
            if (browser.navigation != number) {
                return;
            }
            browser.loading = false;
            if (page == null) {
                fail(browser, channel, request.url, error);
                return;
            }
            commit(browser, request, page);
            channel.send(new OnDidCommitProvisionalLoadForFrameMessage(uid(), frame, page.url, true,
                    request.transition));
            channel.send(new OnDocumentAvailableInMainFrameMessage(uid()));
        }
        // The page's script context and scripts (Scripting), out of the lock: the library's
        // ScriptContextListener may run scripts in the page meanwhile.
        Scripting.pageCommitted(browser);
        synchronized (browser) {
            if (browser.navigation != number) {
                return;
            }
            channel.send(new OnDocumentLoadedInFrameMessage(uid(), frame, true));
            channel.send(new OnTitleChangeMessage(uid(), browser.title));
            channel.send(new OnStatusChangeMessage(uid(), ""));
            channel.send(new OnDidFinishLoadMessage(uid(), frame, page.url, true));
        }
    }

    /**
     * Asks the library's LoadHandler; a channel that closed meanwhile cancels.
     */
    private static boolean isCanceled(BrowserState browser, Request request) {
        Connection render = browser.renderChannel;
        boolean backForward = request.loadType == LOAD_TYPE_BACK_FORWARD;
        try {
            return render.post(new OnHandleLoadMessage(uid(), request.url, request.loadType,
                    LOAD_POLICY_CURRENT_TAB, false, backForward, false)).isCancel();
        } catch (IllegalStateException e) {
            return true;
        }
    }

    private static void fail(BrowserState browser, Connection channel, String url, int error) {
        browser.provisionalURL = null;
        channel.send(new OnDidFailProvisionalLoadMessage(uid(), browser.mainFrameId, true, url,
                error, "net::ERR_" + NetError.valueOf(error).name()));
        channel.send(new OnStatusChangeMessage(uid(), ""));
    }

    /**
     * A new entry drops the entries after the current one. The page's frame elements get frame
     * ids; a find session and the selection end with the page.
     */
    private void commit(BrowserState browser, Request request, Page page) {
        BrowserState.HistoryEntry entry = request.entry;
        if (entry == null || !browser.history.contains(entry)) {
            browser.history.subList(browser.historyIndex + 1, browser.history.size()).clear();
            entry = new BrowserState.HistoryEntry(request.url, request.data, request.mimeType);
            entry.postData = request.postData != null && request.postData.length > 0
                    ? request.postData : null;
            browser.history.add(entry);
        }
        browser.historyIndex = browser.history.indexOf(entry);
        String title = page.document.title();
        browser.provisionalURL = null;
        browser.url = page.url;
        browser.title = title.isEmpty() ? page.url : title;
        browser.document = page.document;
        browser.frames.clear();
        for (Element frame : page.document.select("iframe, frame")) {
            browser.frames.put(process.nextFrameId(), parseHTML(frame.attr("srcdoc"), page.url));
        }
        browser.findText = null;
        browser.activeMatch = 0;
        browser.selectedText = "";
        browser.selectedHTML = "";
        entry.url = page.url;
        entry.title = browser.title;
        entry.timestamp = System.currentTimeMillis();
        entry.httpStatusCode = page.httpStatusCode;
    }

    /**
     * http: and https: go through Network (an HTTP error status still brings the server's page, as
     * in Chromium; a redirect gives the final URL); other URLs are read as they are.
     */
    private Page fetch(BrowserState browser, Request request) throws IOException {
        if (request.data != null) {
            return new Page(request.url, parse(request.data, request.mimeType, request.url), 0);
        }
        if (request.url.equals("about:blank")) {
            return new Page(request.url, parseHTML("", request.url), 0);
        }
        if (Network.isHttp(request.url)) {
            // B8: http: and https: go through the stand-in's network stack (Network.java).
            Network.Response response = network.fetch(browser, request.url, request.postData,
                    request.extraHeaders);
            if (response.download != null) {
                // B9: the response is saved, not shown (Downloads); the navigation ends here.
                Downloads.start(process, browser, response);
                throw new Network.Failure(ERR_ABORTED, "the response is a download");
            }
            if (PageFeatures.isPdf(response.contentType)) {
                // B9: a PDF the viewer plugin shows (PageFeatures).
                return new Page(response.url, PageFeatures.viewerPage(response.url),
                        response.status);
            }
            return page(response.url, response.status, response.contentType, response.content);
        }
        URLConnection connection = new URL(request.url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        byte[] content;
        try (InputStream in = connection.getInputStream()) {
            content = in.readAllBytes();
        }
        return page(request.url, 0, connection.getContentType(), content);
    }

    private static Page page(String url, int status, String contentType, byte[] content)
            throws IOException {
        Matcher charset = CHARSET.matcher(contentType == null ? "" : contentType);
        if (charset.find()) {
            String text = new String(content, Charset.forName(charset.group(1)));
            return new Page(url, parse(text, contentType, url), status);
        }
        if (isText(contentType)) {
            String text = new String(content, StandardCharsets.UTF_8);
            return new Page(url, parse(text, contentType, url), status);
        }
        // No charset named: jsoup reads the page's own meta charset, else takes UTF-8.
        Document document = Jsoup.parse(new ByteArrayInputStream(content), null, url);
        document.outputSettings().prettyPrint(false);
        return new Page(url, document, status);
    }

    /**
     * Text other than HTML is shown as preformatted text, as Chromium does.
     */
    private static Document parse(String content, String mimeType, String url) {
        if (!isText(mimeType)) {
            return parseHTML(content, url);
        }
        Document document = parseHTML("", url);
        document.body().appendElement("pre").text(content);
        return document;
    }

    private static boolean isText(String mimeType) {
        return mimeType != null && mimeType.startsWith("text/") && !mimeType.startsWith("text/html");
    }

    private static Document parseHTML(String html, String url) {
        Document document = Jsoup.parse(html, url);
        document.outputSettings().prettyPrint(false);
        return document;
    }

    private static int errorCode(Exception e) {
        if (e instanceof Network.Failure) {
            return ((Network.Failure) e).error;
        }
        if (e instanceof FileNotFoundException || e instanceof NoSuchFileException) {
            return ERR_FILE_NOT_FOUND;
        }
        if (e instanceof ConnectException) {
            return ERR_CONNECTION_REFUSED;
        }
        if (e instanceof UnknownHostException) {
            return ERR_NAME_NOT_RESOLVED;
        }
        if (e instanceof SocketTimeoutException) {
            return ERR_TIMED_OUT;
        }
        if (e instanceof MalformedURLException) {
            String text = e.getMessage();
            return text != null && text.startsWith("unknown protocol") ? ERR_UNKNOWN_URL_SCHEME
                    : ERR_INVALID_URL;
        }
        return ERR_FAILED;
    }

    private static int uid() {
        return MessageUIDGenerator.generate();
    }
}

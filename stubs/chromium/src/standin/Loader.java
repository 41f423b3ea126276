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
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): loads
 * pages into a browser's main frame and keeps its navigation history. Each navigation runs on a
 * thread of its own: it asks the library's LoadHandler (OnHandleLoad, posted on the Render
 * channel), announces the provisional load, fetches the page (http: and https: URLs through
 * Network, data: URLs decoded here, other URLs such as file: through java.net, loadData content
 * as given), parses it with jsoup, fetches what its markup names (the frames' pages, scripts,
 * stylesheets and images, the same ways), commits it (URL, document, title, frames, resources,
 * history entry) and sends the commit, document, title and finish events; a fetch of the page
 * that fails sends the fail event with the NetError code of the failure. The status text is the
 * URL being loaded while its load runs, empty after. A newer navigation or Stop voids an older
 * one.
 */
final class Loader {

    /* Chromium's page transitions and its back/forward qualifier. */
    private static final int TRANSITION_LINK = 0;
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
        /* The documents of the page's frame elements, in order. */
        final List<Document> frames = new ArrayList<>();
        /* What the page's scripts, stylesheets and images brought, by URL (null: nothing). */
        final Map<String, Network.Response> resources = new HashMap<>();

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

    /**
     * B5, B9: a click on a link navigates the main frame, asking the LoadHandler.
     */
    void followLink(BrowserState browser, String url) {
        navigate(browser, browser.browserChannel, new Request(url, null, null, null,
                LOAD_TYPE_OTHER, TRANSITION_LINK), true);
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
        // The focused frame is always taken as the main frame here, while in Chromium the focused
        // frame may be a child frame.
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
            // Every frame, script, stylesheet and image is fetched before the commit is sent here,
            // while Chromium commits once the main response has come and loads the page's
            // resources after it.
            resources(browser, page, page.document, true);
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
        for (Document frame : page.frames) {
            browser.frames.put(process.nextFrameId(), frame);
        }
        browser.resources.clear();
        browser.resources.putAll(page.resources);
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
     * B2: a script gave the main frame's document a new title: it is the browser's and its
     * entry's, and the library hears of it, as after a load. The caller holds the browser's lock.
     */
    static void titleChanged(BrowserState browser) {
        String title = browser.document.title();
        browser.title = title.isEmpty() ? browser.url : title;
        BrowserState.HistoryEntry entry = current(browser);
        if (entry != null) {
            entry.title = browser.title;
        }
        browser.browserChannel.send(new OnTitleChangeMessage(uid(), browser.title));
    }

    /**
     * An HTTP error status still brings the server's page, as in Chromium; a redirect gives the
     * final URL.
     */
    private Page fetch(BrowserState browser, Request request) throws IOException {
        if (request.data != null) {
            return new Page(request.url, parse(request.data, request.mimeType, request.url), 0);
        }
        if (request.url.equals("about:blank")) {
            return new Page(request.url, parseHTML("", request.url), 0);
        }
        Network.Response response = read(browser, request.url, request.postData,
                request.extraHeaders, Network.MAIN_FRAME);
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

    /**
     * B6, B8: the frames' pages (their srcdoc, else their src), the scripts, stylesheets and
     * images the document names, in document order, each asked for once; the frames' pages bring
     * their own scripts, stylesheets and images, not their frames. A frame whose page fails to
     * load is empty; a resource that fails is left out (a script of it does not run).
     */
    private void resources(BrowserState browser, Page page, Document document, boolean frames) {
        String names = "script[src], img[src], link[rel~=(?i)(^|\\s)stylesheet(\\s|$)][href]";
        for (Element element : document.select(frames ? names + ", iframe, frame" : names)) {
            String name = element.normalName();
            if (name.equals("iframe") || name.equals("frame")) {
                Document frame = frame(browser, page, element);
                page.frames.add(frame);
                // The frames' own frames are not loaded, while Chromium loads frames at any depth.
                resources(browser, page, frame, false);
                continue;
            }
            String url = url(element, name.equals("link") ? "href" : "src");
            if (!url.isEmpty() && !page.resources.containsKey(url)) {
                page.resources.put(url, request(browser, url, name.equals("script")
                        ? Network.SCRIPT : name.equals("img") ? Network.IMAGE
                        : Network.STYLESHEET));
            }
        }
    }

    private Document frame(BrowserState browser, Page page, Element element) {
        String src = url(element, "src");
        Network.Response response = element.hasAttr("srcdoc") || src.isEmpty() ? null
                : request(browser, src, Network.SUB_FRAME);
        try {
            return response == null ? parseHTML(element.attr("srcdoc"), page.url)
                    : page(response.url, response.status, response.contentType,
                    response.content).document;
        } catch (IOException | RuntimeException e) {
            ChromiumStandIn.log("failed to read the frame " + src + ": " + e);
            return parseHTML("", src);
        }
    }

    /**
     * A resource the page names; null when it is vetoed, fails or brings an error status.
     */
    private Network.Response request(BrowserState browser, String url, int type) {
        try {
            Network.Response response = read(browser, url, null, null, type);
            return response.status < 400 ? response : null;
        } catch (IOException | RuntimeException e) {
            ChromiumStandIn.log("failed to load " + url + " in browser " + browser.id + ": " + e);
            return null;
        }
    }

    /**
     * B8: http: and https: go through the stand-in's network stack (Network.java).
     */
    private Network.Response read(BrowserState browser, String url, byte[] postData,
                                  String extraHeaders, int type) throws IOException {
        return Network.isHttp(url) ? network.fetch(browser, url, postData, extraHeaders, type)
                : read(url);
    }

    /**
     * A URL that is not http: or https:: a data: URL's content, or what java.net reads (file:).
     */
    static Network.Response read(String url) throws IOException {
        if (url.regionMatches(true, 0, "data:", 0, 5)) {
            return data(url);
        }
        URLConnection connection = new URL(url).openConnection(Proxy.NO_PROXY);
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try (InputStream in = connection.getInputStream()) {
            return new Network.Response(url, 0, connection.getContentType(), in.readAllBytes());
        }
    }

    /**
     * data:[<media type>][;base64],<data>: the data percent-decoded, then base64-decoded when so
     * marked; without a media type it is text/plain;charset=US-ASCII. The fragment is no data.
     */
    private static Network.Response data(String url) throws IOException {
        int comma = url.indexOf(',');
        if (comma < 0) {
            throw new MalformedURLException("a data: URL without a comma: " + url);
        }
        String type = url.substring(5, comma).trim();
        boolean base64 = type.toLowerCase(Locale.ROOT).endsWith(";base64");
        if (base64) {
            type = type.substring(0, type.length() - ";base64".length());
        }
        if (type.isEmpty() || type.startsWith(";")) {
            type = "text/plain" + (type.isEmpty() ? ";charset=US-ASCII" : type);
        }
        int end = url.indexOf('#', comma);
        String text = url.substring(comma + 1, end < 0 ? url.length() : end);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1))
                    && isHex(text.charAt(i + 2))) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        byte[] content = bytes.toByteArray();
        if (base64) {
            try {
                content = Base64.getMimeDecoder().decode(content);
            } catch (IllegalArgumentException e) {
                throw new MalformedURLException("a data: URL that is not base64: " + url);
            }
        }
        return new Network.Response(url, 0, type, content);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /**
     * The URL an attribute of the element names, resolved against its document; "" for none.
     * jsoup does not resolve data: URLs, which are absolute already.
     */
    static String url(Element element, String attribute) {
        String value = element.attr(attribute).trim();
        return value.regionMatches(true, 0, "data:", 0, 5) ? value : element.absUrl(attribute);
    }

    /**
     * Content as text, in the charset its Content-Type names (UTF-8 when it names none).
     */
    static String text(String contentType, byte[] content) {
        String charset = Network.charset(contentType);
        return new String(content,
                charset.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(charset));
    }

    private static Page page(String url, int status, String contentType, byte[] content)
            throws IOException {
        if (!Network.charset(contentType).isEmpty() || isText(contentType)) {
            return new Page(url, parse(text(contentType, content), contentType, url), status);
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

package standin;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import org.jsoup.nodes.Document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): what
 * the stand-in knows of one browser. Its id is the channel id the library chose in
 * CreateBrowserMessage; the Browser and Render channels both carry it as their browser id.
 * Threads that read or change the page, the history or the load state hold the object's lock.
 */
final class BrowserState {

    final int id;
    final int contextId;
    final long mainFrameId;
    Connection browserChannel;
    Connection renderChannel;
    volatile String url = "";
    volatile String title = "";
    boolean disposing;

    /* The main frame's page as jsoup parsed it; null before the first load. */
    Document document;
    /* The sub-frames of the page: the id given to each frame element and its document. */
    final Map<Long, Document> frames = new LinkedHashMap<>();
    /* What the page's (and its frames') scripts, stylesheets and images brought with its load,
       by URL; null for one that brought nothing. */
    final Map<String, Network.Response> resources = new HashMap<>();

    final List<HistoryEntry> history = new ArrayList<>();
    volatile int historyIndex = -1;

    /* The number of the latest navigation: a load whose number is older is dropped. */
    long navigation;
    volatile boolean loading;
    /* The URL whose provisional load was announced and is not yet committed or failed. */
    String provisionalURL;

    /* The find session: its text and case rule, and the 1-based active match (0: none). */
    String findText;
    boolean findMatchCase;
    int activeMatch;

    long selectionFrame;
    String selectedText = "";
    String selectedHTML = "";

    /* The zoom level set for this browser; null while it follows its context's default. */
    Double zoomLevel;
    volatile boolean audioMuted;
    final BrowserPreferences preferences = new BrowserPreferences();
    /* The view's frame file and the cursor and tooltip it shows (Render). */
    final Render.View view = new Render.View();

    BrowserState(int id, int contextId, long mainFrameId) {
        this.id = id;
        this.contextId = contextId;
        this.mainFrameId = mainFrameId;
        this.selectionFrame = mainFrameId;
        // Chromium's web preferences of a new page.
        preferences.setDefaultEncoding("ISO-8859-1");
        preferences.setJavaScriptEnabled(true);
        preferences.setLoadsImagesAutomatically(true);
        preferences.setImagesEnabled(true);
        preferences.setPluginsEnabled(true);
        preferences.setLocalStorageEnabled(true);
        preferences.setDatabasesEnabled(true);
        preferences.setWebAudioEnabled(true);
        preferences.setApplicationCacheEnabled(true);
        preferences.setAllowDisplayingInsecureContent(true);
    }

    /**
     * One entry of the navigation history. A page loaded from data keeps its data, so going back
     * to it takes the same content again.
     */
    static final class HistoryEntry {
        final String originalURL;
        final String data;
        final String mimeType;
        String url;
        String title;
        long timestamp;
        int httpStatusCode;
        /* B9: the data a POST sent, posted again on reload; null for none. */
        byte[] postData;

        HistoryEntry(String originalURL, String data, String mimeType) {
            this.originalURL = originalURL;
            this.data = data;
            this.mimeType = mimeType;
        }
    }
}

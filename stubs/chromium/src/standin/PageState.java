package standin;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): what the
 * stand-in keeps for the page a browser shows, from the commit of its document to the next one.
 * The library holds the page's DOM nodes, script objects and XPath results by number; this maps
 * each number to the object (and back, so one object keeps one number). The page's script context
 * is a Rhino global object that is the page's window. Each frame of the page has a script context
 * of its own too, a page of the main page, with which it shares these tables: a number names the
 * same object whichever context it came from. The Java objects the library hands in are kept per
 * context, as the library numbers them per context. Its scripts and DOM calls run on the
 * browser's Renderer thread; the tables have locks of their own.
 */
final class PageState {

    private static final AtomicLong numbers = new AtomicLong();
    private static final Map<BrowserState, PageState> pages = new WeakHashMap<>();

    final BrowserState browser;
    final Document document;
    /* The number the library knows the script context by (JSContext's context pointer). */
    final long contextPtr = next();
    final ScriptableObject window;

    private final Map<Long, Node> nodes;
    private final Map<Node, Long> nodePtrs;
    private final Map<Long, Object> objects;
    private final Map<Object, Long> objectIds;
    final Map<Long, Object> javaObjects = new HashMap<>();
    final Map<Node, Object> wrappers = new IdentityHashMap<>();
    final Map<Long, Dom.XPathState> xpathResults = new HashMap<>();
    /* B6: the pages of the frames, by frame id (those of the main page only). */
    final Map<Long, PageState> frames = new LinkedHashMap<>();

    private PageState(BrowserState browser, Document document, PageState main) {
        this.browser = browser;
        this.document = document;
        nodes = main == null ? new HashMap<>() : main.nodes;
        nodePtrs = main == null ? new IdentityHashMap<>() : main.nodePtrs;
        objects = main == null ? new HashMap<>() : main.objects;
        objectIds = main == null ? new IdentityHashMap<>() : main.objectIds;
        Context cx = Scripting.enter();
        try {
            window = cx.initSafeStandardObjects();
            Scripting.initWindow(this, cx);
        } finally {
            Context.exit();
        }
    }

    /**
     * The page of the browser's current document; null before the first load. A document the
     * Loader committed since the last call gets a new page.
     */
    static PageState of(BrowserState browser) {
        Document document;
        synchronized (browser) {
            document = browser.document;
        }
        if (document == null) {
            return null;
        }
        synchronized (pages) {
            PageState page = pages.get(browser);
            if (page == null || page.document != document) {
                page = new PageState(browser, document, null);
                pages.put(browser, page);
            }
            return page;
        }
    }

    /**
     * B6: the page of a frame of the browser's current document (the main page for the main
     * frame); null for a frame it does not have.
     */
    static PageState of(BrowserState browser, long frameId) {
        PageState main = of(browser);
        if (main == null || Loader.isMainFrame(browser, frameId)) {
            return main;
        }
        Document document;
        synchronized (browser) {
            document = browser.document == main.document ? browser.frames.get(frameId) : null;
        }
        if (document == null) {
            return null;
        }
        synchronized (main.frames) {
            return main.frames.computeIfAbsent(frameId,
                    id -> new PageState(browser, document, main));
        }
    }

    /**
     * Of this main page's frames' pages, the one that passes the test (its script context's
     * number, the document of a node); this page when none does.
     */
    PageState page(Predicate<PageState> test) {
        synchronized (frames) {
            for (PageState frame : frames.values()) {
                if (test.test(frame)) {
                    return frame;
                }
            }
        }
        return this;
    }

    static long next() {
        return numbers.incrementAndGet();
    }

    long nodePtr(Node node) {
        synchronized (nodes) {
            Long ptr = nodePtrs.get(node);
            if (ptr == null) {
                ptr = next();
                nodePtrs.put(node, ptr);
                nodes.put(ptr, node);
            }
            return ptr;
        }
    }

    /**
     * The node of a number; null for a number the page never gave out.
     */
    Node node(long ptr) {
        synchronized (nodes) {
            return nodes.get(ptr);
        }
    }

    long objectId(Object object) {
        synchronized (objects) {
            Long id = objectIds.get(object);
            if (id == null) {
                id = next();
                objectIds.put(object, id);
                objects.put(id, object);
            }
            return id;
        }
    }

    Object object(long id) {
        synchronized (objects) {
            return objects.get(id);
        }
    }
}

package standin;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): what the
 * stand-in keeps for the page a browser shows, from the commit of its document to the next one.
 * The library holds the page's DOM nodes, script objects and XPath results by number; this maps
 * each number to the object (and back, so one object keeps one number). The page's script context
 * is a Rhino global object that is the page's window. Its scripts and DOM calls run on the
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

    private final Map<Long, Node> nodes = new HashMap<>();
    private final Map<Node, Long> nodePtrs = new IdentityHashMap<>();
    private final Map<Long, Object> objects = new HashMap<>();
    private final Map<Object, Long> objectIds = new IdentityHashMap<>();
    final Map<Long, Object> javaObjects = new HashMap<>();
    final Map<Node, Object> wrappers = new IdentityHashMap<>();
    final Map<Long, Dom.XPathState> xpathResults = new HashMap<>();

    private PageState(BrowserState browser, Document document) {
        this.browser = browser;
        this.document = document;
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
                page = new PageState(browser, document);
                pages.put(browser, page);
            }
            return page;
        }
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

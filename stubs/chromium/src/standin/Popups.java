package standin;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.LoadURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnAddNewContentsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShouldCreateWebContentsMessage;

import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.mozilla.javascript.Context;

import java.awt.Rectangle;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): popup
 * windows, and the links a click follows. window.open asks the library whether to create one
 * (OnShouldCreateWebContents, waited for; the default it carries is the preference "JavaScript
 * can open windows automatically", which the PopupHandler's answer replaces). Allowed, the popup
 * becomes a browser of the opener's context: its Browser channel opens, the opener's library side
 * is told (OnAddNewContents, waited for: the library makes the Browser and gives it to the
 * handler's container, with the bounds the window features ask for), and then it loads the URL,
 * resolved against the opener's page, as a first load, which opens its Render channel. A click on
 * a link with a target of its own takes the same way; one without navigates the main frame
 * (Loader).
 */
final class Popups {

    /* WindowOpenDisposition's NEW_FOREGROUND_TAB and NEW_POPUP (window features given). */
    private static final int NEW_FOREGROUND_TAB = 4;
    private static final int NEW_POPUP = 6;
    private static final Pattern FEATURE =
            Pattern.compile("(?i)\\b(left|top|width|height)\\s*=\\s*(\\d+)");
    /* The popups' browser ids: a range the library's own channel ids (counted from 1) stay
       below. */
    private static final AtomicInteger browserIds = new AtomicInteger(1 << 30);
    private static final ExecutorService threads = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Popup");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile ChromiumStandIn process;
    private static volatile Loader loader;

    private Popups() {
    }

    static void start(ChromiumStandIn process, Loader loader) {
        Popups.process = process;
        Popups.loader = loader;
    }

    /**
     * window.open on the renderer thread: the new window's object, or null when the library
     * does not create it.
     */
    static Object open(PageState page, String url, String name, String features) {
        BrowserState opener = page.browser;
        String resolved = url.isEmpty() ? "" : StringUtil.resolve(opener.url, url);
        String target = url.isEmpty() ? "about:blank" : resolved.isEmpty() ? url : resolved;
        OnShouldCreateWebContentsMessage reply;
        try {
            reply = Renderer.of(opener).post(opener.browserChannel,
                    new OnShouldCreateWebContentsMessage(uid(), name, target,
                            opener.preferences.isJavaScriptCanOpenWindowsAutomatically()));
        } catch (IllegalStateException e) {
            return null;
        }
        if (!reply.isShouldCreate()) {
            return null;
        }
        Rectangle bounds = new Rectangle();
        Matcher feature = FEATURE.matcher(features);
        while (feature.find()) {
            int value = Integer.parseInt(feature.group(2));
            switch (feature.group(1).toLowerCase(Locale.ROOT)) {
                case "left":
                    bounds.x = value;
                    break;
                case "top":
                    bounds.y = value;
                    break;
                case "width":
                    bounds.width = value;
                    break;
                default:
                    bounds.height = value;
            }
        }
        int disposition = features.trim().isEmpty() ? NEW_FOREGROUND_TAB : NEW_POPUP;
        int id = browserIds.incrementAndGet();
        threads.execute(() -> add(opener, id, target, bounds, disposition));
        // This gives a new script object, not the popup's own window object that Chromium's
        // window.open returns, so the opener cannot reach the popup's document through it.
        return Context.getCurrentContext().newObject(page.window);
    }

    /**
     * B5, B9: a click's default action in a link (an a or area element with an href: the node or
     * an ancestor): its URL, resolved against the page, opens as window.open opens it when the
     * link names a target other than _self, _parent and _top, else the main frame navigates to
     * it. A link to a place in the same page does not load it again; a link in a sub-frame
     * without a target is left alone, as the stand-in navigates no sub-frame.
     */
    static void followLink(PageState page, Node node) {
        BrowserState browser = page.browser;
        String url;
        String target;
        boolean inFrame;
        synchronized (browser) {
            Node link = node;
            while (link != null && !(link instanceof Element
                    && ((Element) link).normalName().matches("a|area") && link.hasAttr("href"))) {
                link = link.parent();
            }
            if (link == null) {
                return;
            }
            url = Loader.url((Element) link, "href");
            target = link.attr("target").trim();
            inFrame = page.document != browser.document;
        }
        String keyword = target.toLowerCase(Locale.ROOT);
        if (url.isEmpty()) {
            ChromiumStandIn.log("no URL to follow in browser " + browser.id);
        } else if (!target.isEmpty() && !keyword.matches("_self|_parent|_top")) {
            Scripting.enter();
            try {
                open(page, url, keyword.equals("_blank") ? "" : target, "");
            } finally {
                Context.exit();
            }
        } else if (inFrame && !keyword.matches("_parent|_top")) {
            ChromiumStandIn.log("the stand-in does not navigate sub-frames: " + url);
        } else if (url.indexOf('#') < 0 || !url.substring(0, url.indexOf('#'))
                .equals(browser.url.replaceAll("#.*", ""))) {
            loader.followLink(browser, url);
        }
    }

    private static void add(BrowserState opener, int id, String url, Rectangle bounds,
                            int disposition) {
        BrowserState popup = process.openBrowser(new CreateBrowserMessage(uid(), id,
                opener.contextId, "", "", "", "", 0, "", "", "",
                process.getDefaultZoomLevel(opener.contextId), true));
        try {
            opener.browserChannel.post(new OnAddNewContentsMessage(uid(), id, bounds,
                    disposition));
        } catch (IllegalStateException e) {
            ChromiumStandIn.log("the opener of popup " + id + " is gone: " + e);
            process.closeBrowser(popup);
            return;
        }
        loader.loadURL(popup, popup.browserChannel, new LoadURLMessage(uid(), url,
                Browser.MAIN_FRAME_ID));
    }

    private static int uid() {
        return MessageUIDGenerator.generate();
    }
}

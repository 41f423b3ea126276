package standin;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ExecuteJavaScriptMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.JSGetKeysMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.JSGetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.JSHasMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.JSInvokeFunctionMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.JSRemoveMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.JSSetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnConsoleMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidCreateScriptContextMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidRemoveScriptContextMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnInvokeJSJavaMessage;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): the
 * page's scripts, run by the Rhino JavaScript engine (org.mozilla:rhino). Each page the Loader
 * commits gets a script context: a global object that is the page's window, with its document
 * (ScriptDom), console and storage. The library hears of it on the Render channel
 * (OnDidRemoveScriptContext for the page before and its frames, OnDidCreateScriptContext, both
 * waited for: its ScriptContextListener may set up the window first), then the page's scripts,
 * inline and fetched with the page (Loader), run in document order; then each frame's context is
 * created and its scripts run. Scripts the library executes, the JS* messages on the objects it
 * holds by number, calls from script to the Java objects it set (OnInvokeJSJava, waited for) and
 * the console's output (OnConsoleMessage on the Browser channel, as are uncaught exceptions) go
 * through here. All of it runs on the browser's Renderer thread, one at a time; the browser's
 * lock is held for each DOM step only.
 */
final class Scripting {

    /* ConsoleEvent.Level's values. */
    private static final int DEBUG = -1;
    private static final int LOG = 0;
    private static final int WARNING = 1;
    private static final int ERROR = 2;
    /* The main world: the one the page's own scripts run in. */
    private static final long MAIN_WORLD = 0;
    /* What run() gives for a script that threw. */
    private static final Object FAILED = new Object();

    /* The page whose context the library was last told of, for each browser. */
    private static final Map<BrowserState, PageState> announced = new WeakHashMap<>();

    private Scripting() {
    }

    static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setOptimizationLevel(-1);
        return cx;
    }

    /**
     * The window's own properties: window, document, console and storage.
     */
    static void initWindow(PageState page, Context cx) {
        ScriptableObject window = page.window;
        window.put("window", window, window);
        window.put("document", window, ScriptDom.wrap(page, page.document));
        Scriptable console = cx.newObject(window);
        String[] names = {"log", "info", "debug", "warn", "error"};
        int[] levels = {LOG, LOG, DEBUG, WARNING, ERROR};
        for (int i = 0; i < names.length; i++) {
            int level = levels[i];
            console.put(names[i], console, new LambdaFunction(window, names[i], 0,
                    (c, scope, thisObj, args) -> {
                        log(page, level, args);
                        return Undefined.instance;
                    }));
        }
        window.put("console", window, console);
        // B9: navigator.mediaDevices (PageFeatures).
        PageFeatures.initWindow(page, cx);
        // B7: localStorage and sessionStorage (Storage).
        Storage.initWindow(page, cx);
        // B9: alert, confirm, prompt, print and open (Dialogs, Printing, Popups).
        Dialogs.initWindow(page);
    }

    /**
     * Called by the Loader once a page is committed, before its load finishes, holding no lock.
     * The main frame's context goes by MAIN_FRAME_ID: the library looks it up so
     * (Browser.getJSContext); a frame's by its id.
     */
    static void pageCommitted(BrowserState browser) {
        PageState page = PageState.of(browser);
        Connection channel = browser.renderChannel;
        if (page == null || channel == null) {
            return;
        }
        PageState old;
        synchronized (announced) {
            old = announced.put(browser, page);
        }
        if (old == page) {
            return;
        }
        List<Long> frames;
        synchronized (browser) {
            frames = new ArrayList<>(browser.frames.keySet());
        }
        try {
            if (old != null) {
                List<Long> oldFrames;
                synchronized (old.frames) {
                    oldFrames = new ArrayList<>(old.frames.keySet());
                }
                for (long frame : oldFrames) {
                    announce(channel, frame, null);
                }
                announce(channel, Browser.MAIN_FRAME_ID, null);
            }
            announce(channel, Browser.MAIN_FRAME_ID, page);
            runScripts(page);
            for (long frame : frames) {
                PageState framePage = PageState.of(browser, frame);
                if (framePage != null) {
                    announce(channel, frame, framePage);
                    runScripts(framePage);
                }
            }
        } catch (IllegalStateException e) {
            ChromiumStandIn.log("the library did not take the script contexts of browser "
                    + browser.id + ": " + e);
        }
    }

    /**
     * Tells the library that the frame's context is created (page given) or removed, and waits.
     */
    private static void announce(Connection channel, long frameId, PageState page) {
        Message message = page == null ? new OnDidRemoveScriptContextMessage(uid())
                : new OnDidCreateScriptContextMessage(uid());
        Storage.set(message, "frameId", frameId);
        Storage.set(message, "worldId", MAIN_WORLD);
        if (page != null) {
            Storage.set(message, "contextPtr", page.contextPtr);
        }
        channel.post(message);
    }

    /**
     * The page's JavaScript scripts in document order: inline ones, and those its load fetched
     * (B4: one that was vetoed or failed does not run).
     */
    private static void runScripts(PageState page) {
        BrowserState browser = page.browser;
        List<String[]> scripts = new ArrayList<>();
        synchronized (browser) {
            if (!browser.preferences.isJavaScriptEnabled()) {
                return;
            }
            for (Element script : page.document.select("script")) {
                String type = script.attr("type").toLowerCase(Locale.ROOT);
                // Only a type naming javascript runs here, so type="module" and text/ecmascript
                // scripts are skipped, unlike Chromium, which runs both.
                if (!type.isEmpty() && !type.contains("javascript")) {
                    continue;
                }
                Network.Response fetched = script.hasAttr("src")
                        ? browser.resources.get(Loader.url(script, "src")) : null;
                if (!script.hasAttr("src")) {
                    scripts.add(new String[]{script.data(), page.document.location()});
                } else if (fetched != null) {
                    scripts.add(new String[]{Loader.text(fetched.contentType, fetched.content),
                            fetched.url});
                }
            }
        }
        try {
            Renderer.of(browser).call(() -> {
                // All of a page's scripts run together after commit, in document order, so every
                // script already sees the whole document. Chromium runs each script when the
                // parser reaches it, and async and defer scripts later.
                for (String[] script : scripts) {
                    run(page, script[0], script[1]);
                }
                return null;
            });
        } catch (IllegalStateException e) {
            ChromiumStandIn.log("the scripts of browser " + browser.id + " failed: " + e);
        }
    }

    /**
     * Answers ExecuteJavaScript (when the library waits for its value) and the JS* messages with
     * the same message, its result fields set, in the frame or the script context they name.
     */
    static void onMessage(BrowserState browser, Connection channel, Message message) {
        Renderer.of(browser).execute(() -> handle(browser, channel, message));
    }

    private static void handle(BrowserState browser, Connection channel, Message message) {
        PageState page = PageState.of(browser);
        if (message instanceof ExecuteJavaScriptMessage) {
            ExecuteJavaScriptMessage execute = (ExecuteJavaScriptMessage) message;
            String value = "";
            page = PageState.of(browser, execute.getFrameID());
            if (page != null) {
                Object result = run(page, execute.getJavaScript(), "");
                if (result != FAILED) {
                    value = ScriptValues.serialize(page, result);
                }
            } else {
                ChromiumStandIn.log("no script context in frame " + execute.getFrameID()
                        + " of browser " + browser.id);
            }
            if (execute.shouldReturnValue()) {
                Storage.set(message, "returnValue", value);
                channel.send(message);
            }
            return;
        }
        if (page != null) {
            if (!(message instanceof JSHasMessage || message instanceof JSRemoveMessage)) {
                // the objects are the main page's and its frames' alike; Java objects are not
                long contextPtr = Storage.field(message, "contextPtr");
                page = page.page(frame -> frame.contextPtr == contextPtr);
            }
            enter();
            try {
                answer(page, message);
            } finally {
                Context.exit();
            }
        }
        channel.send(message);
    }

    private static void answer(PageState page, Message message) {
        switch (message.getType()) {
            case JSGet:
                JSGetMessage get = (JSGetMessage) message;
                Scriptable object = scriptable(page, get.getPtr());
                String value = "ou:";
                try {
                    value = object == null ? value
                            : ScriptValues.serialize(page, property(object, get.getKey()));
                } catch (RhinoException e) {
                    // a getter that throws: undefined
                }
                Storage.set(message, "value", value);
                break;
            case JSSet:
                JSSetMessage set = (JSSetMessage) message;
                Scriptable target = scriptable(page, set.getPtr());
                boolean success = target != null;
                try {
                    if (success) {
                        Object newValue = ScriptValues.parseValue(page, set.getValue());
                        if (isIndex(set.getKey())) {
                            ScriptableObject.putProperty(target, Integer.parseInt(set.getKey()),
                                    newValue);
                        } else {
                            ScriptableObject.putProperty(target, set.getKey(), newValue);
                        }
                    }
                } catch (RhinoException | IllegalArgumentException e) {
                    success = false;
                }
                Storage.set(message, "success", success);
                break;
            case JSHas:
                JSHasMessage has = (JSHasMessage) message;
                Scriptable holder = scriptable(page, has.getPtr());
                Storage.set(message, "hasKey", holder != null && has(holder, has.getKey()));
                break;
            case JSRemove:
                JSRemoveMessage remove = (JSRemoveMessage) message;
                Scriptable owner = scriptable(page, remove.getPtr());
                String key = remove.getKey();
                boolean removed = owner != null && (isIndex(key)
                        ? owner.has(Integer.parseInt(key), owner)
                        && ScriptableObject.deleteProperty(owner, Integer.parseInt(key))
                        : owner.has(key, owner) && ScriptableObject.deleteProperty(owner, key));
                Storage.set(message, "success", removed);
                break;
            case JSGetKeys:
                JSGetKeysMessage keys = (JSGetKeysMessage) message;
                Scriptable keysOf = scriptable(page, keys.getObjectPtr());
                Set<String> names = new LinkedHashSet<>();
                if (keysOf != null) {
                    for (Object id : keys.isOwnProperties() ? keysOf.getIds()
                            : ScriptableObject.getPropertyIds(keysOf)) {
                        names.add(String.valueOf(id));
                    }
                }
                Storage.set(message, "properties", String.join(" ", names));
                break;
            case JSNewObject:
                Storage.set(message, "objectPtr",
                        page.objectId(Context.getCurrentContext().newObject(page.window)));
                break;
            case JSInvokeFunction:
                invoke(page, (JSInvokeFunctionMessage) message);
                break;
            default:
                ChromiumStandIn.log("no script case for " + message);
        }
    }

    /**
     * Calls the function with the given this (the window for none); what it throws is the error.
     */
    private static void invoke(PageState page, JSInvokeFunctionMessage message) {
        Object function = page.object(message.getFunctionPtr());
        Scriptable thisObj = scriptable(page, message.getObjectPtr());
        String result = "";
        String error = "";
        if (function instanceof Function) {
            try {
                Object[] args = ScriptValues.parse(page, message.getArgs()).toArray();
                result = ScriptValues.serialize(page, ((Function) function).call(
                        Context.getCurrentContext(), page.window,
                        thisObj != null ? thisObj : page.window, args));
            } catch (RhinoException e) {
                error = e.details();
            } catch (IllegalArgumentException e) {
                error = e.getMessage();
            }
        } else {
            error = "TypeError: the value is not a function";
        }
        Storage.set(message, "result", result);
        Storage.set(message, "error", error);
    }

    /**
     * Calls a method of a Java object the library set on a script object, and waits for its
     * answer: the method's value, or an error thrown into the script.
     */
    static Object invokeJava(PageState page, long key, String method, Object[] args) {
        StringBuilder parameters = new StringBuilder();
        for (Object arg : args) {
            parameters.append(ScriptValues.serialize(page, arg));
        }
        OnInvokeJSJavaMessage message = new OnInvokeJSJavaMessage(uid());
        Storage.set(message, "javaObjectId", key);
        Storage.set(message, "contextPtr", page.contextPtr);
        Storage.set(message, "methodName", method);
        Storage.set(message, "parameters", parameters.toString());
        OnInvokeJSJavaMessage reply;
        try {
            reply = Renderer.of(page.browser).post(page.browser.renderChannel, message);
        } catch (IllegalStateException e) {
            throw ScriptRuntime.constructError("Error", "The Java object is gone: "
                    + e.getMessage());
        }
        String error = Storage.field(reply, "errorMessage");
        if (error != null && !error.isEmpty()) {
            throw ScriptRuntime.constructError("Error", error);
        }
        return ScriptValues.parseValue(page, Storage.field(reply, "returnValue"));
    }

    /**
     * A click on the node: its onclick attribute and its click listeners run, then those of its
     * ancestors up to the document, until one stops the event; unless one prevents it, its
     * default action follows (B5, B9: a link's navigation or popup, the choosers of Dialogs).
     */
    static void click(PageState page, Node node) {
        if (dispatch(page, node, "click")) {
            Popups.followLink(page, node);
            Dialogs.clicked(page, node);
        }
    }

    /**
     * An event of the type at the node, as click runs it; false when a handler prevented its
     * default action.
     */
    static boolean dispatch(PageState page, Node node, String type) {
        List<Node> path = new ArrayList<>();
        synchronized (page.browser) {
            // The path ends at the document, and handlers run only from the target upward. In
            // Chromium a click also reaches window, and capture listeners run first, from the top
            // down.
            for (Node target = node; target != null; target = target.parent()) {
                path.add(target);
            }
        }
        boolean[] prevented = {false};
        Context cx = enter();
        try {
            Scriptable event = cx.newObject(page.window);
            boolean[] stopped = {false};
            event.put("type", event, type);
            event.put("target", event, ScriptDom.wrap(page, node));
            event.put("stopPropagation", event, new LambdaFunction(page.window,
                    "stopPropagation", 0, (c, scope, thisObj, args) -> {
                        stopped[0] = true;
                        return Undefined.instance;
                    }));
            event.put("preventDefault", event, new LambdaFunction(page.window,
                    "preventDefault", 0, (c, scope, thisObj, args) -> {
                        prevented[0] = true;
                        return Undefined.instance;
                    }));
            for (Node target : path) {
                if (stopped[0]) {
                    break;
                }
                Object wrapper = ScriptDom.wrap(page, target);
                event.put("currentTarget", event, wrapper);
                String onclick;
                synchronized (page.browser) {
                    onclick = target instanceof Element && !(target instanceof Document)
                            ? target.attr("on" + type) : "";
                }
                List<Function> handlers = new ArrayList<>();
                try {
                    if (!onclick.isEmpty()) {
                        handlers.add(cx.compileFunction(page.window,
                                "function on" + type + "(event) {\n" + onclick + "\n}", "", 0,
                                null));
                    }
                } catch (RhinoException e) {
                    uncaught(page, e);
                }
                handlers.addAll(ScriptDom.wrapper(page, target).listeners(type));
                for (Function handler : handlers) {
                    try {
                        // The handler's value is ignored, so an onclick attribute that returns
                        // false does not prevent the default action here, unlike Chromium, where
                        // it does.
                        handler.call(cx, page.window, (Scriptable) wrapper, new Object[]{event});
                    } catch (RhinoException e) {
                        uncaught(page, e);
                    }
                }
            }
        } finally {
            Context.exit();
        }
        return !prevented[0];
    }

    /**
     * Runs a script in the page: its value, or FAILED when it threw (told on the console).
     */
    private static Object run(PageState page, String script, String source) {
        Context cx = enter();
        try {
            return cx.evaluateString(page.window, script, source, 1, null);
        } catch (RhinoException e) {
            uncaught(page, e);
            return FAILED;
        } finally {
            Context.exit();
        }
    }

    private static void uncaught(PageState page, RhinoException e) {
        console(page, ERROR, "Uncaught " + e.details(), e.lineNumber(), e.sourceName());
    }

    /**
     * console.log and its kin: the arguments as text, with the script line that called.
     */
    private static void log(PageState page, int level, Object[] args) {
        List<String> parts = new ArrayList<>();
        for (Object arg : args) {
            parts.add(Context.toString(arg));
        }
        EcmaError position = ScriptRuntime.constructError("Error", "");
        console(page, level, String.join(" ", parts), position.lineNumber(),
                position.sourceName());
    }

    private static void console(PageState page, int level, String text, int line, String source) {
        Connection channel = page.browser.browserChannel;
        if (channel != null) {
            channel.send(new OnConsoleMessage(uid(), level, text, line,
                    source == null ? "" : source));
        }
    }

    /**
     * The script object of a number; null for 0 or a number the page does not know.
     */
    private static Scriptable scriptable(PageState page, long id) {
        Object object = id == 0 ? null : page.object(id);
        return object instanceof Scriptable ? (Scriptable) object : null;
    }

    private static Object property(Scriptable object, String key) {
        Object value = isIndex(key) ? ScriptableObject.getProperty(object, Integer.parseInt(key))
                : ScriptableObject.getProperty(object, key);
        return value == Scriptable.NOT_FOUND ? Undefined.instance : value;
    }

    private static boolean has(Scriptable object, String key) {
        return isIndex(key) ? ScriptableObject.hasProperty(object, Integer.parseInt(key))
                : ScriptableObject.hasProperty(object, key);
    }

    private static boolean isIndex(String key) {
        return !key.isEmpty() && key.length() < 10 && key.chars().allMatch(Character::isDigit);
    }

    private static int uid() {
        return MessageUIDGenerator.generate();
    }
}

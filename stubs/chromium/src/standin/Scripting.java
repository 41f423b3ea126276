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
 * (ScriptDom) and console. The library hears of it on the Render channel (OnDidRemoveScriptContext
 * for the page before, OnDidCreateScriptContext, both waited for: its ScriptContextListener may
 * set up the window first), then the page's inline scripts run. Scripts the library executes, the
 * JS* messages on the objects it holds by number, calls from script to the Java objects it set
 * (OnInvokeJSJava, waited for) and the console's output (OnConsoleMessage on the Browser channel,
 * as are uncaught exceptions) go through here. All of it runs on the browser's Renderer thread,
 * one at a time; the browser's lock is held for each DOM step only.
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
     * The window's own properties: window, document and console.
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
        // B9: alert, confirm, prompt, print and open (Dialogs, Printing, Popups).
        Dialogs.initWindow(page);
    }

    /**
     * Called by the Loader once a page is committed, before its load finishes, holding no lock.
     * The main frame's context goes by MAIN_FRAME_ID: the library looks it up so
     * (Browser.getJSContext).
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
        try {
            if (old != null) {
                Message removed = new OnDidRemoveScriptContextMessage(uid());
                Storage.set(removed, "frameId", (long) Browser.MAIN_FRAME_ID);
                Storage.set(removed, "worldId", MAIN_WORLD);
                channel.post(removed);
            }
            OnDidCreateScriptContextMessage created = new OnDidCreateScriptContextMessage(uid());
            Storage.set(created, "frameId", (long) Browser.MAIN_FRAME_ID);
            Storage.set(created, "worldId", MAIN_WORLD);
            Storage.set(created, "contextPtr", page.contextPtr);
            channel.post(created);
        } catch (IllegalStateException e) {
            ChromiumStandIn.log("the library did not take the script context of browser "
                    + browser.id + ": " + e);
            return;
        }
        List<String> scripts = new ArrayList<>();
        String url;
        synchronized (browser) {
            if (!browser.preferences.isJavaScriptEnabled()) {
                return;
            }
            for (Element script : page.document.select("script:not([src])")) {
                String type = script.attr("type").toLowerCase(Locale.ROOT);
                if (type.isEmpty() || type.contains("javascript")) {
                    scripts.add(script.data());
                }
            }
            url = browser.url;
        }
        try {
            Renderer.of(browser).call(() -> {
                for (String script : scripts) {
                    run(page, script, url);
                }
                return null;
            });
        } catch (IllegalStateException e) {
            ChromiumStandIn.log("the scripts of browser " + browser.id + " failed: " + e);
        }
    }

    /**
     * Answers ExecuteJavaScript (when the library waits for its value) and the JS* messages with
     * the same message, its result fields set. Scripts run in the main frame only.
     */
    static void onMessage(BrowserState browser, Connection channel, Message message) {
        Renderer.of(browser).execute(() -> handle(browser, channel, message));
    }

    private static void handle(BrowserState browser, Connection channel, Message message) {
        PageState page = PageState.of(browser);
        if (message instanceof ExecuteJavaScriptMessage) {
            ExecuteJavaScriptMessage execute = (ExecuteJavaScriptMessage) message;
            String value = "";
            if (page != null && Loader.isMainFrame(browser, execute.getFrameID())) {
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
     * default action follows (B9: the choosers of Dialogs).
     */
    static void click(PageState page, Node node) {
        if (dispatch(page, node, "click")) {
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

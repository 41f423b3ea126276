package standin;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseClientCertificateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseJavaScriptDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ColorDialogColorSelectedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FilesSelectedInChooserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnFormRepostWarningShowMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunFileChooserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunJavaScriptDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShowColorDialogMessage;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): the
 * dialogs a page asks the library's DialogHandler for, on the Browser channel. alert, confirm and
 * prompt (window functions) and a window.onbeforeunload that returns a text before the Loader
 * navigates away send OnRunJavaScriptDialog and wait for CloseJavaScriptDialog: the script gets
 * what the handler answered (OK or cancel, the prompt's text; null for a cancelled prompt), and a
 * cancelled before-unload dialog keeps the page. A click on an <input type=file> opens the file
 * chooser (OnRunFileChooser, answered by FilesSelectedInChooser), one on an <input type=color>
 * the colour chooser (OnShowColorDialog, answered by ColorDialogColorSelected; an answer without
 * alpha chooses nothing); a choice that changes the input's value sets it, and its input and
 * change events fire. Reloading a page that was posted asks first (OnFormRepostWarningShow,
 * answered by ContinuePendingReload or CancelPendingReload). The library answers with messages of
 * their own; each waiting question is kept under a key until its answer comes. Printing and
 * Popups add print and open to the window; ClientCertificates asks for a certificate through here
 * too.
 */
final class Dialogs {

    /* JavaScriptMessageType's values. */
    private static final int ALERT = 0;
    private static final int CONFIRM = 1;
    private static final int PROMPT = 2;
    private static final int BEFORE_UNLOAD = 4;
    /* FileChooserMode's values. */
    private static final int OPEN = 0;
    private static final int OPEN_MULTIPLE = 1;
    /* The value a file input shows for its first file, as in Chromium. */
    private static final String FAKE_PATH = "C:\\fakepath\\";

    private static final AtomicInteger dialogIds = new AtomicInteger();
    /* The questions waiting for the library's answer, by key. */
    private static final Map<String, CompletableFuture<Message>> pending =
            new ConcurrentHashMap<>();

    private Dialogs() {
    }

    /**
     * The window's alert, confirm, prompt, print and open.
     */
    static void initWindow(PageState page) {
        ScriptableObject window = page.window;
        window.put("alert", window, new LambdaFunction(window, "alert", 1,
                (cx, scope, thisObj, args) -> {
                    javaScriptDialog(page, ALERT, string(args, 0, ""), "");
                    return Undefined.instance;
                }));
        window.put("confirm", window, new LambdaFunction(window, "confirm", 1,
                (cx, scope, thisObj, args) -> {
                    CloseJavaScriptDialogMessage reply =
                            javaScriptDialog(page, CONFIRM, string(args, 0, ""), "");
                    return reply != null && reply.isSuccess();
                }));
        window.put("prompt", window, new LambdaFunction(window, "prompt", 2,
                (cx, scope, thisObj, args) -> {
                    CloseJavaScriptDialogMessage reply = javaScriptDialog(page, PROMPT,
                            string(args, 0, ""), string(args, 1, ""));
                    return reply != null && reply.isSuccess() ? reply.getUserInput() : null;
                }));
        window.put("print", window, new LambdaFunction(window, "print", 0,
                (cx, scope, thisObj, args) -> {
                    Printing.print(page.browser, page.document);
                    return Undefined.instance;
                }));
        window.put("open", window, new LambdaFunction(window, "open", 3,
                (cx, scope, thisObj, args) -> Popups.open(page, string(args, 0, ""),
                        string(args, 1, ""), string(args, 2, ""))));
    }

    /**
     * The answers of the library to the questions asked here.
     */
    static void onMessage(BrowserState browser, Message message) {
        switch (message.getType()) {
            case CloseJavaScriptDialog:
                answer("dialog " + ((CloseJavaScriptDialogMessage) message).getDialogID(), message);
                break;
            case FilesSelectedInChooser:
                answer("chooser " + browser.id, message);
                break;
            case ColorDialogColorSelected:
                answer("dialog " + ((ColorDialogColorSelectedMessage) message).getDialogId(),
                        message);
                break;
            case CloseClientCertificate:
                answer("dialog " + ((CloseClientCertificateMessage) message).getDialogID(),
                        message);
                break;
            case ContinuePendingReload:
            case CancelPendingReload:
                answer("reload " + browser.id, message);
                break;
            default:
                ChromiumStandIn.log("no dialog case for " + message);
        }
    }

    static int nextDialogId() {
        return dialogIds.incrementAndGet();
    }

    /**
     * Sends the question on the browser's Browser channel; its answer completes the future. A
     * question whose key is still waiting is not asked again: its future is cancelled.
     */
    static CompletableFuture<Message> ask(BrowserState browser, String key, Message question) {
        CompletableFuture<Message> answer = new CompletableFuture<>();
        if (pending.putIfAbsent(key, answer) != null) {
            answer.cancel(false);
            return answer;
        }
        browser.browserChannel.send(question);
        return answer;
    }

    /**
     * Waits for the answer; null when the question was not asked or the browser went away first.
     */
    @SuppressWarnings("unchecked")
    static <T extends Message> T await(BrowserState browser, String key,
                                       CompletableFuture<Message> answer) {
        while (true) {
            try {
                return (T) answer.get(100, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                if (browser.disposing) {
                    pending.remove(key, answer);
                    return null;
                }
            } catch (InterruptedException | ExecutionException | CancellationException e) {
                return null;
            }
        }
    }

    static void answer(String key, Message message) {
        CompletableFuture<Message> answer = pending.remove(key);
        if (answer != null) {
            answer.complete(message);
        }
    }

    /**
     * alert, confirm and prompt block the page's script until the handler answers.
     */
    private static CloseJavaScriptDialogMessage javaScriptDialog(PageState page, int type,
                                                                 String text, String prompt) {
        BrowserState browser = page.browser;
        int id = nextDialogId();
        String key = "dialog " + id;
        return await(browser, key, ask(browser, key, new OnRunJavaScriptDialogMessage(uid(), id,
                browser.url, "", type, text, prompt, false)));
    }

    /**
     * Before the Loader navigates away from a page: its window.onbeforeunload runs, and when it
     * returns a text (or sets the event's returnValue) the handler is asked whether to leave.
     * False keeps the page. Called on a Loader thread.
     */
    static boolean beforeUnload(BrowserState browser, boolean reload) {
        synchronized (browser) {
            if (browser.document == null || browser.browserChannel == null) {
                return true;
            }
        }
        PageState page = PageState.of(browser);
        String text;
        try {
            text = Renderer.of(browser).call(() -> unloadText(page));
        } catch (IllegalStateException e) {
            text = null;
        }
        if (text == null) {
            return true;
        }
        int id = nextDialogId();
        String key = "dialog " + id;
        CloseJavaScriptDialogMessage reply = await(browser, key, ask(browser, key,
                new OnRunJavaScriptDialogMessage(uid(), id, browser.url, "", BEFORE_UNLOAD, text,
                        "", reload)));
        return reply != null && reply.isSuccess();
    }

    private static String unloadText(PageState page) {
        Context cx = Scripting.enter();
        try {
            Object handler = ScriptableObject.getProperty(page.window, "onbeforeunload");
            if (!(handler instanceof Function)) {
                return null;
            }
            Scriptable event = cx.newObject(page.window);
            event.put("type", event, "beforeunload");
            event.put("returnValue", event, "");
            Object result = ((Function) handler).call(cx, page.window, page.window,
                    new Object[]{event});
            if (result != null && !(result instanceof Undefined)) {
                return Context.toString(result);
            }
            String returnValue = Context.toString(ScriptableObject.getProperty(event,
                    "returnValue"));
            return returnValue.isEmpty() ? null : returnValue;
        } catch (RhinoException e) {
            ChromiumStandIn.log("onbeforeunload of browser " + page.browser.id + " threw: "
                    + e.details());
            return null;
        } finally {
            Context.exit();
        }
    }

    /**
     * The default action of a click no handler prevented: the file or colour chooser of an input.
     * Runs on the renderer thread; the chooser's answer comes back to it later.
     */
    static void clicked(PageState page, Node node) {
        if (!(node instanceof Element)) {
            return;
        }
        Element input = (Element) node;
        String type;
        synchronized (page.browser) {
            if (!input.normalName().equals("input")) {
                return;
            }
            type = input.attr("type").toLowerCase(Locale.ROOT);
        }
        if (type.equals("file")) {
            chooseFiles(page, input);
        } else if (type.equals("color")) {
            chooseColor(page, input);
        }
    }

    private static void chooseFiles(PageState page, Element input) {
        BrowserState browser = page.browser;
        int mode;
        String accept;
        synchronized (browser) {
            mode = input.hasAttr("multiple") ? OPEN_MULTIPLE : OPEN;
            accept = input.attr("accept");
        }
        ask(browser, "chooser " + browser.id, new OnRunFileChooserMessage(uid(), mode, "", "",
                accept)).thenAccept(reply -> Renderer.of(browser).execute(() ->
                filesChosen(page, input, ((FilesSelectedInChooserMessage) reply)
                        .getSelectedFiles())));
    }

    /**
     * The chosen files ("a|b|") become the input's files; none chosen leaves it as it was.
     */
    private static void filesChosen(PageState page, Element input, String selected) {
        List<String> paths = new ArrayList<>();
        for (String path : selected.split("\\|")) {
            if (!path.isEmpty()) {
                paths.add(path);
            }
        }
        if (paths.isEmpty()) {
            return;
        }
        Context cx = Scripting.enter();
        try {
            Object[] files = new Object[paths.size()];
            for (int i = 0; i < files.length; i++) {
                // Browsers' File objects also carry a type and a last-modified time. These entries
                // have only a name and a size, and a path that names no file gives size 0.
                File file = new File(paths.get(i));
                Scriptable entry = cx.newObject(page.window);
                entry.put("name", entry, file.getName());
                entry.put("size", entry, (double) file.length());
                files[i] = entry;
            }
            synchronized (page.browser) {
                input.attr("value", FAKE_PATH + new File(paths.get(0)).getName());
            }
            Object wrapper = ScriptDom.wrap(page, input);
            ScriptableObject.putProperty((Scriptable) wrapper, "files",
                    cx.newArray(page.window, files));
        } finally {
            Context.exit();
        }
        changed(page, input);
    }

    private static void chooseColor(PageState page, Element input) {
        BrowserState browser = page.browser;
        int color;
        synchronized (browser) {
            color = parseColor(input.attr("value"));
        }
        int id = nextDialogId();
        ask(browser, "dialog " + id, new OnShowColorDialogMessage(uid(), id, color >> 16 & 0xff,
                color >> 8 & 0xff, color & 0xff, 255)).thenAccept(reply -> {
            ColorDialogColorSelectedMessage chosen = (ColorDialogColorSelectedMessage) reply;
            if (chosen.getAlpha() == 0) {
                return;
            }
            String value = String.format("#%02x%02x%02x", chosen.getRed(), chosen.getGreen(),
                    chosen.getBlue());
            // Browsers fire input while the user is still picking and fire change when the picker
            // closes. Here the chooser gives one final answer, so both events fire together, and
            // only when the value changed.
            Renderer.of(browser).execute(() -> {
                synchronized (browser) {
                    if (value.equalsIgnoreCase(input.attr("value"))) {
                        return;
                    }
                    input.attr("value", value);
                }
                changed(page, input);
            });
        });
    }

    /**
     * A colour input's value "#rrggbb"; black for any other.
     */
    static int parseColor(String value) {
        if (value.matches("#[0-9a-fA-F]{6}")) {
            return Integer.parseInt(value.substring(1), 16);
        }
        return 0;
    }

    private static void changed(PageState page, Element input) {
        Scripting.dispatch(page, input, "input");
        Scripting.dispatch(page, input, "change");
    }

    /**
     * Reloading a page that was posted: the reload runs only when the handler lets it.
     */
    static void repostWarning(BrowserState browser, Runnable reload) {
        ask(browser, "reload " + browser.id, new OnFormRepostWarningShowMessage(uid()))
                .thenAccept(reply -> {
                    if (reply.getType() == MessageType.ContinuePendingReload) {
                        reload.run();
                    }
                });
    }

    private static String string(Object[] args, int index, String none) {
        return index < args.length && !(args[index] instanceof Undefined)
                ? Context.toString(args[index]) : none;
    }

    private static int uid() {
        return MessageUIDGenerator.generate();
    }
}

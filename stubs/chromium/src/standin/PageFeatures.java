package standin;

import com.teamdev.jxbrowser.chromium.internal.PluginInfoParser;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetMediaStreamDevicesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetPluginsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnGetDefaultMediaStreamDeviceMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRequestPluginStateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnToggleFullscreenModeMessage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): the
 * page features the library's handlers answer for.
 * - Plugins: the stand-in has one, its own PDF viewer (it renders nothing, like every page here):
 *   a PDF the main frame gets over http(s) is shown as a viewer page that embeds it when plugins
 *   are enabled and the library's PluginFilter lets the viewer be used (OnRequestPluginState);
 *   else the PDF is downloaded (Downloads). GetPlugins lists it; NPAPI plugins are not supported.
 * - Full screen: element.requestFullscreen() and document.exitFullscreen() in script set the
 *   document's fullscreenElement, tell the library (OnToggleFullscreen) and fire
 *   "fullscreenchange" on the document; leaving when not in full screen is rejected.
 * - Media stream devices: the stand-in captures from no hardware, so it has none, except the fake
 *   ones Chromium's --use-fake-device-for-media-stream switch asks for (one camera and one
 *   microphone, or "device-count=N" of each). navigator.mediaDevices.getUserMedia asks the
 *   library which device of each kind to use (OnGetDefaultMediaStreamDevice) and resolves with a
 *   stream whose tracks are labelled with the chosen devices; it is rejected with NotFoundError
 *   when there is no device and NotAllowedError when the library chose none.
 */
final class PageFeatures {

    static final String PDF = "application/pdf";
    /* PluginType.BROWSER_PLUGIN: a plugin built into the browser. */
    private static final int BROWSER_PLUGIN = 4;
    /* Chromium's media stream types, as MediaStreamDeviceParser reads them. */
    private static final int AUDIO_CAPTURE = 1;
    private static final int VIDEO_CAPTURE = 2;
    private static final String FAKE_DEVICES = "--use-fake-device-for-media-stream";

    /* The stand-in, whose switches are read (set by Dispatch). */
    static volatile ChromiumStandIn process;

    /* The element in full screen in each page. */
    private static final Map<PageState, Element> fullscreen = new WeakHashMap<>();

    private PageFeatures() {
    }

    /**
     * The plugin list, the NPAPI question and the device lists, answered with the same message.
     */
    static void onMessage(Connection channel, Message message) {
        switch (message.getType()) {
            case GetPlugins:
                channel.send(new GetPluginsMessage(message.getUID(), pdfViewer()));
                return;
            case IsNPAPIPluginsSupported:
                Storage.set(message, "isSupported", false);
                break;
            case GetMediaStreamDevices:
                Storage.set(message, "devices",
                        devices(((GetMediaStreamDevicesMessage) message).getMediaType()));
                break;
            default:
                return;
        }
        channel.send(message);
    }

    // ---- plugins ----

    /**
     * The viewer in the form PluginInfoParser reads: name, description, version, path, type and
     * MIME types.
     */
    static String pdfViewer() {
        String field = PluginInfoParser.FIELD_DELIMITER;
        return "PDF Viewer" + field + "The Chromium stand-in's viewer of PDF files" + field + "1.0"
                + field + "standin-pdf-viewer" + field + BROWSER_PLUGIN + field + PDF;
    }

    static boolean isPdf(String contentType) {
        return Network.mimeType(contentType).equals(PDF);
    }

    /**
     * Whether a plugin may show content of the type: plugins are enabled, one handles the type and
     * the library allows it. A channel that closed meanwhile allows none.
     */
    static boolean pluginAvailable(BrowserState browser, String mimeType) {
        synchronized (browser) {
            if (!browser.preferences.isPluginsEnabled()) {
                return false;
            }
        }
        if (!mimeType.equals(PDF)) {
            return false;
        }
        try {
            return browser.browserChannel.post(new OnRequestPluginStateMessage(uid(), pdfViewer(),
                    true)).isAvailable();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * The page the viewer shows a PDF in: the file's name as title and the PDF embedded.
     */
    static Document viewerPage(String url) {
        Document document = Jsoup.parse("", url);
        document.outputSettings().prettyPrint(false);
        document.title(Downloads.fileName(url, null));
        document.body().attr("style", "margin: 0").appendElement("embed")
                .attr("type", PDF).attr("src", url).attr("width", "100%").attr("height", "100%");
        return document;
    }

    // ---- full screen ----

    static boolean isFullscreenMethod(String name) {
        return name.equals("requestFullscreen") || name.equals("exitFullscreen");
    }

    /**
     * document.fullscreenElement; called holding the browser's lock.
     */
    static Element fullscreenElement(PageState page) {
        synchronized (fullscreen) {
            return fullscreen.get(page);
        }
    }

    /**
     * requestFullscreen on an element, exitFullscreen on the document: a promise, rejected when
     * the call changes nothing it may change.
     */
    static Object fullscreen(PageState page, Node node, String method) {
        // Requests are granted whether or not the page has user activation, which Chromium
        // requires before it lets an element enter full screen, so a script here may enter full
        // screen at any time.
        boolean enter = method.equals("requestFullscreen");
        boolean changed;
        synchronized (fullscreen) {
            Element old = fullscreen.get(page);
            if (enter && node instanceof Element && !(node instanceof Document)) {
                changed = old == null;
                fullscreen.put(page, (Element) node);
            } else if (!enter && node instanceof Document && old != null) {
                changed = true;
                fullscreen.remove(page);
            } else {
                return promise(page, false, error(page, "TypeError",
                        enter ? "Failed to execute 'requestFullscreen': not an element."
                                : "Failed to execute 'exitFullscreen' on 'Document': "
                                + "Document not active"));
            }
        }
        if (changed) {
            page.browser.browserChannel.send(new OnToggleFullscreenModeMessage(uid(), enter));
        }
        Context cx = Context.getCurrentContext();
        Object document = ScriptDom.wrap(page, page.document);
        Scriptable event = cx.newObject(page.window);
        event.put("type", event, "fullscreenchange");
        event.put("target", event, ScriptDom.wrap(page, node));
        // Only listeners on the document run, and they run synchronously, before the promise is
        // returned; Chromium fires "fullscreenchange" later, at the element, and lets it bubble up
        // to the document.
        for (Function listener
                : ScriptDom.wrapper(page, page.document).listeners("fullscreenchange")) {
            listener.call(cx, page.window, (Scriptable) document, new Object[]{event});
        }
        return promise(page, true, Undefined.instance);
    }

    // ---- media stream devices ----

    /**
     * The fake devices of a kind, "<type>|<name>|<id>" each, joined by "|".
     */
    static String devices(int mediaType) {
        int count = 0;
        for (String option : switches()) {
            if (option.equals(FAKE_DEVICES)) {
                count = 1;
            } else if (option.startsWith(FAKE_DEVICES + "=")) {
                count = 1;
                for (String setting : option.substring(FAKE_DEVICES.length() + 1).split(",")) {
                    if (setting.trim().startsWith("device-count=")) {
                        count = Integer.parseInt(
                                setting.trim().substring("device-count=".length()));
                    }
                }
            }
        }
        String kind = mediaType == VIDEO_CAPTURE ? "Camera" : "Microphone";
        List<String> devices = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            devices.add(mediaType + "|Fake " + kind + " " + i + "|fake-"
                    + kind.toLowerCase(Locale.ROOT) + "-" + i);
        }
        return String.join("|", devices);
    }

    /**
     * Gives the window a navigator (unless it has one) with mediaDevices.getUserMedia.
     */
    static void initWindow(PageState page, Context cx) {
        ScriptableObject window = page.window;
        Object navigator = window.get("navigator", window);
        if (!(navigator instanceof Scriptable)) {
            navigator = cx.newObject(window);
            window.put("navigator", window, navigator);
        }
        // mediaDevices is given to every page here, whereas Chromium exposes
        // navigator.mediaDevices only in secure contexts such as https pages or localhost.
        Scriptable mediaDevices = cx.newObject(window);
        mediaDevices.put("getUserMedia", mediaDevices, new LambdaFunction(window, "getUserMedia", 1,
                (c, scope, thisObj, args) -> getUserMedia(page, c,
                        args.length > 0 && args[0] instanceof Scriptable ? (Scriptable) args[0]
                                : null)));
        ((Scriptable) navigator).put("mediaDevices", (Scriptable) navigator, mediaDevices);
    }

    /**
     * A device of each kind the constraints ask for, the library choosing which.
     */
    private static Object getUserMedia(PageState page, Context cx, Scriptable constraints) {
        boolean audio = constraints != null && asks(constraints, "audio");
        boolean video = constraints != null && asks(constraints, "video");
        if (!audio && !video) {
            return promise(page, false, error(page, "TypeError", "Failed to execute 'getUserMedia' "
                    + "on 'MediaDevices': At least one of audio and video must be requested"));
        }
        List<Object> tracks = new ArrayList<>();
        for (int type : new int[]{AUDIO_CAPTURE, VIDEO_CAPTURE}) {
            if (type == AUDIO_CAPTURE ? !audio : !video) {
                continue;
            }
            String[] fields = devices(type).split("\\|");
            if (fields.length < 3) {
                return promise(page, false, error(page, "NotFoundError",
                        "Requested device not found"));
            }
            OnGetDefaultMediaStreamDeviceMessage ask =
                    new OnGetDefaultMediaStreamDeviceMessage(uid());
            Storage.set(ask, "mediaType", type);
            Storage.set(ask, "devices", devices(type));
            Storage.set(ask, "deviceIndex", 0);
            int index;
            try {
                index = Storage.<Integer>field(Renderer.of(page.browser)
                        .post(page.browser.browserChannel, ask), "deviceIndex");
            } catch (IllegalStateException e) {
                index = -1;
            }
            if (index < 0 || index * 3 + 2 >= fields.length) {
                return promise(page, false, error(page, "NotAllowedError", "Permission denied"));
            }
            Scriptable track = cx.newObject(page.window);
            track.put("kind", track, type == AUDIO_CAPTURE ? "audio" : "video");
            track.put("label", track, fields[index * 3 + 1]);
            track.put("id", track, fields[index * 3 + 2]);
            track.put("readyState", track, "live");
            tracks.add(track);
        }
        Scriptable stream = cx.newObject(page.window);
        stream.put("active", stream, true);
        stream.put("getTracks", stream, tracks(page, tracks, null));
        stream.put("getAudioTracks", stream, tracks(page, tracks, "audio"));
        stream.put("getVideoTracks", stream, tracks(page, tracks, "video"));
        return promise(page, true, stream);
    }

    private static boolean asks(Scriptable constraints, String kind) {
        Object value = ScriptableObject.getProperty(constraints, kind);
        return value != Scriptable.NOT_FOUND && (value instanceof Scriptable
                || ScriptRuntime.toBoolean(value));
    }

    private static Function tracks(PageState page, List<Object> tracks, String kind) {
        return new LambdaFunction(page.window, "getTracks", 0, (c, scope, thisObj, args) -> {
            List<Object> chosen = new ArrayList<>();
            for (Object track : tracks) {
                Scriptable scriptable = (Scriptable) track;
                if (kind == null || kind.equals(scriptable.get("kind", scriptable))) {
                    chosen.add(track);
                }
            }
            return c.newArray(page.window, chosen.toArray());
        });
    }

    // ---- helpers ----

    static List<String> switches() {
        return process == null ? new ArrayList<>() : process.getSwitches();
    }

    /**
     * Promise.resolve(value) or Promise.reject(value) of the page.
     */
    private static Object promise(PageState page, boolean resolve, Object value) {
        Scriptable promise = (Scriptable) ScriptableObject.getProperty(page.window, "Promise");
        return ScriptableObject.callMethod(promise, resolve ? "resolve" : "reject",
                new Object[]{value});
    }

    /**
     * An Error whose name is the DOMException's (or TypeError's) name.
     */
    private static Scriptable error(PageState page, String name, String message) {
        Scriptable error = Context.getCurrentContext().newObject(page.window, "Error",
                new Object[]{message});
        error.put("name", error, name);
        return error;
    }

    private static int uid() {
        return MessageUIDGenerator.generate();
    }
}

package standin;

import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.internal.CookieImpl;
import com.teamdev.jxbrowser.chromium.internal.CookieParser;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ClearCacheMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ContainsWebStorageKeyMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FlushCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetWebStorageItemMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetWebStorageKeyMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ModifyCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ModifyCookiesMessage.FlagType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCacheClearMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RemoveWebStorageItemMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetWebStorageItemMessage;

import org.jsoup.nodes.Document;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): the
 * storage of the browsers. Cookies are kept per browser context, with the rules of Chromium's
 * cookie store (host-only and domain cookies, default path, expiry, secure), and the persistent
 * ones are written on FlushCookies to the file "Cookies" in the context's data directory, one
 * cookie a line in the format CookieParser reads, and read back when the context is first seen.
 * Web storage is kept per origin of the page the frame has loaded: local storage per context,
 * session storage per browser; keys come in sorted order as in Chromium's storage map. The
 * stand-in has no HTTP cache, so clearing it only reports that it is done. Network sends and
 * stores the cookies of the requests it makes through cookiesFor, canonical and store; page
 * scripts reach the same cookies (document.cookie) and web storage (localStorage,
 * sessionStorage) through the process's one Storage.
 */
final class Storage {

    private static final String COOKIES_FILE = "Cookies";
    /* The web storage types, as the library numbers them. */
    private static final long LOCAL = 0;
    private static final long SESSION = 1;

    /* The process's storage, which page scripts use (Dispatch sets it). */
    static volatile Storage instance;

    /**
     * The cookies of a context and the data directory they are saved in.
     */
    private static final class Jar {
        final String dataDir;
        final List<Cookie> cookies = new ArrayList<>();

        Jar(String dataDir) {
            this.dataDir = dataDir;
        }
    }

    private final Map<Integer, Jar> jars = new HashMap<>();
    private final Map<String, TreeMap<String, String>> webStorages = new HashMap<>();
    private long lastCreationTime;

    /**
     * A browser of a context is created: its first browser brings the context's saved cookies.
     */
    synchronized void contextCreated(CreateBrowserMessage message) {
        if (jars.containsKey(message.getContextId())) {
            return;
        }
        Jar jar = new Jar(message.getDataDir());
        jars.put(message.getContextId(), jar);
        Path file = cookiesFile(jar);
        if (file != null && Files.isRegularFile(file)) {
            try {
                String saved = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                for (Cookie cookie : CookieParser.parseCookiesString(saved)) {
                    if (!isExpired(cookie)) {
                        jar.cookies.add(cookie);
                    }
                }
            } catch (IOException | RuntimeException e) {
                ChromiumStandIn.log("cannot read the cookies in " + file + ": " + e);
            }
        }
    }

    /**
     * The storage requests: cookies and the cache on the Browser channel, web storage on the
     * Render channel.
     */
    void onMessage(BrowserState browser, Connection channel, Message message) {
        switch (message.getType()) {
            case GetCookies:
                getCookies(browser, channel, (GetCookiesMessage) message);
                break;
            case ModifyCookies:
                modifyCookies(browser, channel, (ModifyCookiesMessage) message);
                break;
            case FlushCookies:
                flushCookies(browser, channel, (FlushCookiesMessage) message);
                break;
            case ClearCache:
                clearCache(channel, (ClearCacheMessage) message);
                break;
            default:
                webStorage(browser, channel, message);
        }
    }

    // ---- cookies ----

    /**
     * An empty URL asks for all the cookies of the context, a URL for those a request to it sends.
     */
    private void getCookies(BrowserState browser, Connection channel,
                            GetCookiesMessage message) {
        String url = message.getURL();
        List<Cookie> cookies = url.isEmpty() ? allCookies(browser.contextId)
                : cookiesFor(browser.contextId, url);
        StringBuilder reply = new StringBuilder();
        for (Cookie cookie : cookies) {
            reply.append(CookieParser.getCookieStringPresentation(cookie));
        }
        channel.send(new GetCookiesMessage(message.getUID(), url, reply.toString()));
    }

    private void modifyCookies(BrowserState browser, Connection channel,
                               ModifyCookiesMessage message) {
        boolean success = false;
        int deleted = 0;
        int flag = message.getFlag();
        if (flag == FlagType.SetCookie.getValue()) {
            success = setCookie(browser.contextId, message.getHost(), message.getCookieName(),
                    message.getCookieValue(), message.getCookieDomain(), message.getCookiePath(),
                    message.getCookieExpirationTime(), message.isCookieSecure(),
                    message.isCookieHttpOnly());
        } else if (flag == FlagType.DeleteCookie.getValue()) {
            success = deleteCookie(browser.contextId, message);
        } else if (flag == FlagType.DeleteAll.getValue()) {
            deleted = deleteAll(browser.contextId);
            success = true;
        } else {
            ChromiumStandIn.log("no cookie operation " + flag);
        }
        channel.send(new ModifyCookiesMessage(message.getUID(), flag, message.getHost(),
                message.getBeginTime(), message.getEndTime(), message.getCookieName(),
                message.getCookieValue(), message.getCookieDomain(), message.getCookiePath(),
                message.getCookieCreationTime(), message.getCookieExpirationTime(),
                message.isCookieSecure(), message.isCookieHttpOnly(), success, deleted));
    }

    private void flushCookies(BrowserState browser, Connection channel,
                              FlushCookiesMessage message) {
        synchronized (this) {
            Jar jar = jar(browser.contextId);
            Path file = cookiesFile(jar);
            if (file != null) {
                StringBuilder saved = new StringBuilder();
                for (Cookie cookie : jar.cookies) {
                    if (!cookie.isSession() && !isExpired(cookie)) {
                        saved.append(CookieParser.getCookieStringPresentation(cookie));
                    }
                }
                try {
                    Files.createDirectories(file.getParent());
                    Files.write(file, saved.toString().getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    ChromiumStandIn.log("cannot write the cookies to " + file + ": " + e);
                }
            }
        }
        channel.send(new FlushCookiesMessage(message.getUID()));
    }

    /**
     * All the cookies of a context, by domain, then longest path first, then oldest first.
     */
    synchronized List<Cookie> allCookies(int contextId) {
        List<Cookie> result = new ArrayList<>(live(contextId));
        result.sort(Comparator.comparing(Cookie::getDomain).thenComparing(Storage::byPathAndAge));
        return result;
    }

    /**
     * The cookies a request to the URL sends, longest path first, then oldest first.
     */
    synchronized List<Cookie> cookiesFor(int contextId, String url) {
        URI uri = uri(url);
        List<Cookie> result = new ArrayList<>();
        if (uri == null || uri.getHost() == null) {
            return result;
        }
        String host = uri.getHost().toLowerCase();
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/"
                : uri.getRawPath();
        for (Cookie cookie : live(contextId)) {
            if (domainMatches(cookie.getDomain(), host) && pathMatches(cookie.getPath(), path)
                    && (!cookie.isSecure() || "https".equalsIgnoreCase(uri.getScheme()))) {
                result.add(cookie);
            }
        }
        result.sort(Storage::byPathAndAge);
        return result;
    }

    /**
     * The cookies as a Cookie header and document.cookie give them: "name=value" joined by "; ".
     */
    static String pairs(List<Cookie> cookies) {
        StringBuilder text = new StringBuilder();
        for (Cookie cookie : cookies) {
            text.append(text.length() == 0 ? "" : "; ").append(cookie.getName()).append('=')
                    .append(cookie.getValue());
        }
        return text.toString();
    }

    /**
     * B7: document.cookie of a page at the URL: the cookies a request to it sends but the
     * HttpOnly ones.
     */
    String documentCookie(int contextId, String url) {
        List<Cookie> cookies = cookiesFor(contextId, url);
        cookies.removeIf(Cookie::isHTTPOnly);
        return pairs(cookies);
    }

    /**
     * B7: writing document.cookie of a page at the URL stores the cookie of that Set-Cookie
     * line as a response from the URL would, unless it is HttpOnly, which a script may not set.
     */
    void setDocumentCookie(int contextId, String url, String line) {
        List<HttpCookie> parsed = parseSetCookie(line);
        for (HttpCookie cookie : parsed == null ? List.<HttpCookie>of() : parsed) {
            Cookie stored = canonical(url, cookie);
            if (stored != null && !stored.isHTTPOnly()) {
                store(contextId, stored);
            }
        }
    }

    /**
     * The cookies of a Set-Cookie header; null when it cannot be read.
     */
    static List<HttpCookie> parseSetCookie(String header) {
        try {
            return HttpCookie.parse("set-cookie:" + header);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The cookie a Set-Cookie header of a response from the URL stands for, as the store would
     * keep it (its Max-Age or Expires gives the expiry, none a session cookie); null when the
     * URL may not set it.
     */
    Cookie canonical(String url, HttpCookie cookie) {
        long maxAge = cookie.getMaxAge();
        // Expiry is taken as given, however far ahead. Chromium caps a cookie's expiry at 400 days
        // from now.
        long expiration = maxAge < 0 ? 0
                : maxAge == 0 ? 1 : now() + TimeUnit.SECONDS.toMicros(maxAge);
        return canonical(url, cookie.getName(), cookie.getValue(),
                cookie.getDomain() == null ? "" : cookie.getDomain(),
                cookie.getPath() == null ? "" : cookie.getPath(), expiration,
                cookie.getSecure(), cookie.isHttpOnly());
    }

    /**
     * Chromium's rules: the URL must be http(s) with a host; a domain, when given, must be the
     * host or a domain the host is in (then the cookie goes to its subdomains too, written with a
     * leading dot), else the cookie is host-only; a path not starting with "/" is the URL's
     * directory.
     */
    synchronized Cookie canonical(String url, String name, String value, String domain,
                                  String path, long expiration, boolean secure,
                                  boolean httpOnly) {
        URI uri = uri(url);
        if (uri == null || uri.getHost() == null || !isHttp(uri.getScheme())
                || !isToken(name) || !isToken(value) || (name.isEmpty() && value.isEmpty())) {
            return null;
        }
        String host = uri.getHost().toLowerCase();
        String cookieDomain = cookieDomain(host, domain.toLowerCase());
        if (cookieDomain == null) {
            return null;
        }
        String cookiePath = path.startsWith("/") ? path : defaultPath(uri.getRawPath());
        return CookieImpl.create(name, value, cookieDomain, cookiePath, creationTime(),
                expiration, secure, httpOnly);
    }

    /**
     * A cookie replaces the one of the same name, domain and path; an expired one only removes
     * it.
     */
    synchronized void store(int contextId, Cookie cookie) {
        List<Cookie> cookies = jar(contextId).cookies;
        cookies.removeIf(old -> old.getName().equals(cookie.getName())
                && old.getDomain().equals(cookie.getDomain())
                && old.getPath().equals(cookie.getPath()));
        if (!isExpired(cookie)) {
            // The jar grows without bound. Chromium's cookie store caps the cookies per domain and
            // in all, and evicts the least recently used ones past the cap.
            cookies.add(cookie);
        }
    }

    private synchronized boolean setCookie(int contextId, String url, String name, String value,
                                           String domain, String path, long expiration,
                                           boolean secure, boolean httpOnly) {
        Cookie cookie = canonical(url, name, value, domain, path, expiration, secure, httpOnly);
        if (cookie == null) {
            return false;
        }
        store(contextId, cookie);
        return true;
    }

    /**
     * The cookie the library read back: same name, domain and path, and the same creation time
     * unless none is given.
     */
    private synchronized boolean deleteCookie(int contextId, ModifyCookiesMessage message) {
        long creation = message.getCookieCreationTime();
        return jar(contextId).cookies.removeIf(cookie ->
                cookie.getName().equals(message.getCookieName())
                        && cookie.getDomain().equalsIgnoreCase(message.getCookieDomain())
                        && cookie.getPath().equals(message.getCookiePath())
                        && (creation == 0 || cookie.getCreationTime() == creation));
    }

    private synchronized int deleteAll(int contextId) {
        List<Cookie> cookies = jar(contextId).cookies;
        int count = live(contextId).size();
        cookies.clear();
        return count;
    }

    private List<Cookie> live(int contextId) {
        List<Cookie> cookies = jar(contextId).cookies;
        cookies.removeIf(Storage::isExpired);
        return cookies;
    }

    private Jar jar(int contextId) {
        return jars.computeIfAbsent(contextId, id -> new Jar(null));
    }

    private static Path cookiesFile(Jar jar) {
        return jar.dataDir == null || jar.dataDir.isEmpty() ? null
                : Paths.get(jar.dataDir, COOKIES_FILE);
    }

    /**
     * The domain the cookie is stored under, or null when the host may not set it.
     */
    private static String cookieDomain(String host, String domain) {
        if (domain.isEmpty()) {
            return host;
        }
        String bare = domain.startsWith(".") ? domain.substring(1) : domain;
        if (bare.equals(host) && (isIpAddress(host) || host.indexOf('.') < 0)) {
            return host;
        }
        // Any domain with a dot is accepted here, so a cookie can be set for a public suffix such
        // as "co.uk". Chromium rejects a Domain attribute that names a public suffix and makes the
        // cookie host-only or drops it.
        if (bare.isEmpty() || isIpAddress(host) || bare.indexOf('.') < 0
                || !(host.equals(bare) || host.endsWith("." + bare))) {
            return null;
        }
        return "." + bare;
    }

    private static boolean domainMatches(String cookieDomain, String host) {
        if (!cookieDomain.startsWith(".")) {
            return cookieDomain.equals(host);
        }
        return host.equals(cookieDomain.substring(1)) || host.endsWith(cookieDomain);
    }

    private static boolean pathMatches(String cookiePath, String path) {
        return path.equals(cookiePath) || (path.startsWith(cookiePath)
                && (cookiePath.endsWith("/") || path.charAt(cookiePath.length()) == '/'));
    }

    private static String defaultPath(String path) {
        int last = path == null ? -1 : path.lastIndexOf('/');
        return last <= 0 ? "/" : path.substring(0, last);
    }

    private static int byPathAndAge(Cookie a, Cookie b) {
        int byPath = Integer.compare(b.getPath().length(), a.getPath().length());
        return byPath != 0 ? byPath : Long.compare(a.getCreationTime(), b.getCreationTime());
    }

    private static boolean isToken(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c == 0x7f || c == ';') {
                return false;
            }
        }
        return true;
    }

    private static boolean isIpAddress(String host) {
        return host.matches("[0-9.]+") || host.contains(":");
    }

    private static boolean isHttp(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private static boolean isExpired(Cookie cookie) {
        return !cookie.isSession() && cookie.getExpirationTime() <= now();
    }

    private static long now() {
        return TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
    }

    /**
     * Microseconds now, and each later than the last, as the store keeps them unique.
     */
    private long creationTime() {
        lastCreationTime = Math.max(lastCreationTime + 1, now());
        return lastCreationTime;
    }

    static URI uri(String url) {
        try {
            return new URI(url);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- web storage ----

    /**
     * The request's storage: the local one of the context or the session one of the browser,
     * for the origin the frame has loaded. Opaque origins (about:, data:) have none, and
     * requests on them fail as in Chromium.
     */
    private void webStorage(BrowserState browser, Connection channel, Message message) {
        long frameId = field(message, "frameId");
        long type = field(message, "type");
        Document document;
        synchronized (browser) {
            document = Dom.document(browser, frameId);
        }
        Message reply = message;
        synchronized (this) {
            TreeMap<String, String> items = items(browser, type, document);
            switch (message.getType()) {
                case GetWebStorageLength:
                    set(reply, "length", items == null ? 0L : (long) items.size());
                    break;
                case GetWebStorageKey:
                    long index = ((GetWebStorageKeyMessage) message).getIndex();
                    boolean inRange = items != null && index >= 0 && index < items.size();
                    set(reply, "keyName", inRange
                            ? new ArrayList<>(items.keySet()).get((int) index) : "");
                    set(reply, "error", !inRange);
                    break;
                case GetWebStorageItem:
                    String value = items == null ? null
                            : items.get(((GetWebStorageItemMessage) message).getKey());
                    set(reply, "value", value == null ? "" : value);
                    set(reply, "error", value == null);
                    break;
                case SetWebStorageItem:
                    SetWebStorageItemMessage item = (SetWebStorageItemMessage) message;
                    if (items != null) {
                        items.put(item.getKey(), item.getValue());
                    }
                    set(reply, "error", items == null);
                    break;
                case RemoveWebStorageItem:
                    if (items != null) {
                        items.remove(((RemoveWebStorageItemMessage) message).getKey());
                    }
                    set(reply, "error", items == null);
                    break;
                case ClearWebStorage:
                    if (items != null) {
                        items.clear();
                    }
                    set(reply, "error", items == null);
                    break;
                case ContainsWebStorageKey:
                    String key = ((ContainsWebStorageKeyMessage) message).getKey();
                    set(reply, "contains", items != null && items.containsKey(key));
                    break;
                default:
                    ChromiumStandIn.log("no web storage case for " + message);
                    return;
            }
        }
        channel.send(reply);
    }

    /**
     * The local or session storage of the document's origin; null for an opaque origin or no
     * document. The caller holds this object's lock.
     */
    private TreeMap<String, String> items(BrowserState browser, long type, Document document) {
        String origin = document == null ? null : origin(document.location());
        return origin == null ? null : webStorages.computeIfAbsent(
                (type == LOCAL ? "context " + browser.contextId : "browser " + browser.id)
                        + " " + origin, key -> new TreeMap<>());
    }

    /**
     * B7: the page's localStorage and sessionStorage, with getItem, setItem, removeItem, clear,
     * key and length: the stores of its origin that the library's WebStorage reads and writes.
     * On a page of an opaque origin (about:, data:) they throw a SecurityError.
     */
    static void initWindow(PageState page, Context cx) {
        for (long type : new long[]{LOCAL, SESSION}) {
            ScriptableObject storage = (ScriptableObject) cx.newObject(page.window);
            storage.defineProperty("length", () -> call(page, type, items -> items.size()),
                    null, ScriptableObject.READONLY);
            method(page, type, storage, "getItem", (items, args) -> items.get(arg(args, 0)));
            method(page, type, storage, "setItem",
                    (items, args) -> items.put(arg(args, 0), arg(args, 1)));
            method(page, type, storage, "removeItem", (items, args) -> items.remove(arg(args, 0)));
            method(page, type, storage, "clear", (items, args) -> {
                items.clear();
                return null;
            });
            method(page, type, storage, "key", (items, args) -> {
                // A call with no argument reads index 0 here. Chromium throws a TypeError when a
                // required argument of a Storage method is missing.
                int index = args.length == 0 ? 0 : ScriptRuntime.toInt32(args[0]);
                return index >= 0 && index < items.size()
                        ? new ArrayList<>(items.keySet()).get(index) : null;
            });
            // This is a plain object with methods only, so localStorage.foo or localStorage["foo"]
            // reads or sets a script property that never reaches the store. Chromium's Storage
            // maps named properties to getItem and setItem.
            page.window.put(type == LOCAL ? "localStorage" : "sessionStorage", page.window,
                    storage);
        }
    }

    private static void method(PageState page, long type, ScriptableObject storage, String name,
                               BiFunction<TreeMap<String, String>, Object[], Object> body) {
        storage.put(name, storage, new LambdaFunction(page.window, name, 1,
                (cx, scope, thisObj, args) -> {
                    Object value = call(page, type, items -> body.apply(items, args));
                    return name.equals("getItem") || name.equals("key") ? value
                            : Undefined.instance;
                }));
    }

    private static Object call(PageState page, long type,
                               Function<TreeMap<String, String>, Object> body) {
        Storage storage = instance;
        synchronized (storage) {
            TreeMap<String, String> items = storage.items(page.browser, type, page.document);
            if (items == null) {
                throw ScriptRuntime.constructError("SecurityError",
                        "Access is denied for this document.");
            }
            return body.apply(items);
        }
    }

    private static String arg(Object[] args, int index) {
        // A missing argument becomes the string "undefined", so getItem() reads the key
        // "undefined". Chromium throws a TypeError for such a call instead.
        return Context.toString(index < args.length ? args[index] : Undefined.instance);
    }

    /**
     * scheme://host[:port] of a URL; "file://" for files; null for an opaque origin.
     */
    static String origin(String url) {
        URI uri = uri(url);
        if (uri == null || uri.getScheme() == null) {
            return null;
        }
        String scheme = uri.getScheme().toLowerCase();
        if (scheme.equals("file")) {
            return "file://";
        }
        if (uri.getHost() == null) {
            return null;
        }
        return scheme + "://" + uri.getHost().toLowerCase()
                + (uri.getPort() < 0 ? "" : ":" + uri.getPort());
    }

    // ---- cache ----

    private void clearCache(Connection channel, ClearCacheMessage message) {
        channel.send(new OnCacheClearMessage(MessageUIDGenerator.generate(),
                message.getRequestId()));
    }

    /**
     * The reply fields of a request the library posts, which its message class only reads: set
     * as the native side writes them, by name.
     */
    static void set(Message message, String name, Object value) {
        try {
            Field field = message.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(message, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no field " + name + " in " + message, e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Message message, String name) {
        try {
            Field field = message.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(message);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no field " + name + " in " + message, e);
        }
    }
}

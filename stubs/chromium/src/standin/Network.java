package standin;

import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.internal.ChromiumBuild;
import com.teamdev.jxbrowser.chromium.internal.CookieParser;
import com.teamdev.jxbrowser.chromium.internal.HttpHeadersExImpl;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.AllowCertificateErrorMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseAuthDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnAllowCertificateErrorMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeRedirectMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeSendHeadersMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeSendProxyHeadersMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeURLRequestMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCanGetCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCanSetCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCompletedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDataReceivedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHeadersReceivedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnPACScriptErrorMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRequestDestroyedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnResponseStartedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunAuthDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnSendHeadersMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShouldBeginRequestMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnVerifyCertMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetNetworkDelegateConfigMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): the
 * network stack of the http: and https: loads (Loader hands them here). A request goes the way
 * Chromium's goes and tells the library at each step on the Main channel; the synchronous
 * callbacks are posted and what the library answers is acted on:
 * - OnShouldBeginRequest: the ResourceHandler may veto the request, which fails with ERR_ABORTED;
 * - for each hop of the redirect chain, OnBeforeUrlRequest: the delegate may change the upload
 *   data, the headers and the URL (a new URL redirects, as Chromium's internal 307 does);
 * - the context's cookies for the URL, which OnCanGetCookies may hold back;
 * - OnBeforeSendHeaders (changed headers are the ones sent), OnBeforeSendProxyHeaders with the
 *   proxy the context's settings choose for the URL, OnSendHeaders;
 * - for https, the server's certificate, checked against the JVM's trust store, its dates and
 *   the host name, goes to the CertificateVerifier (OnVerifyCert), and an error it leaves to the
 *   LoadHandler (OnAllowCertificateError on the Browser channel), which may let the request on;
 * - OnHeadersReceived (changed headers are the ones read), each cookie the response sets
 *   (OnCanSetCookies may refuse it), a redirect (OnBeforeRedirect, then the next hop), a 401 or
 *   407 with Basic authentication (OnRunAuthDialog, answered by CloseAuthDialog: the credentials
 *   are sent, or the error page is shown);
 * - OnResponseStarted, OnReceivedData per block read, OnCompleted and OnRequestDestroyed.
 * The delegate's callbacks go only to contexts whose NetworkService has a delegate
 * (SetNetworkDelegateConfig). A context's proxy settings come with CreateBrowserMessage: custom
 * rules ("http=host:port;..." or "host:port", with bypass rules) are used; a PAC URL's script
 * (file:, data: or http:) is run by Rhino for each request, and one that cannot be fetched or
 * throws is reported (OnPACScriptError) and the request goes directly; auto-detection connects
 * directly.
 */
final class Network {

    /** What a fetch brings: the URL it ended at, the status, the Content-Type and the body. */
    static final class Response {
        final String url;
        final int status;
        final String contentType;
        final byte[] content;
        /* B9: a download's headers and connection, its body not read (Downloads). */
        HttpHeadersExImpl headers;
        HttpURLConnection download;

        Response(String url, int status, String contentType, byte[] content) {
            this.url = url;
            this.status = status;
            this.contentType = contentType;
            this.content = content;
        }
    }

    /** A request that failed, with Chromium's net error code. */
    static final class Failure extends IOException {
        final int error;

        Failure(int error, String reason) {
            super(reason + " (net error " + error + ")");
            this.error = error;
        }
    }

    /* Chromium's net error codes (NetError). */
    private static final int ERR_FAILED = -2;
    private static final int ERR_ABORTED = -3;
    private static final int ERR_TIMED_OUT = -7;
    private static final int ERR_CONNECTION_REFUSED = -102;
    private static final int ERR_NAME_NOT_RESOLVED = -105;
    private static final int ERR_SSL_PROTOCOL_ERROR = -107;
    private static final int ERR_CERT_COMMON_NAME_INVALID = -200;
    private static final int ERR_CERT_DATE_INVALID = -201;
    private static final int ERR_CERT_AUTHORITY_INVALID = -202;
    private static final int ERR_TOO_MANY_REDIRECTS = -310;
    /* Chromium's certificate status bits, as NetworkService maps them. */
    private static final int CERT_COMMON_NAME_INVALID = 0x1;
    private static final int CERT_DATE_INVALID = 0x2;
    private static final int CERT_AUTHORITY_INVALID = 0x4;
    /* RequestStatus, ResourceType, ProxyType and ProxyConfig.Type values. */
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_FAILED = 3;
    static final int MAIN_FRAME = 0;
    static final int SUB_FRAME = 1;
    static final int STYLESHEET = 2;
    static final int SCRIPT = 3;
    static final int IMAGE = 4;
    private static final int PROXY_DIRECT = 2;
    private static final int PROXY_HTTP = 4;
    private static final int PROXY_SOCKS4 = 8;
    private static final int PROXY_SOCKS5 = 16;
    private static final int PROXY_HTTPS = 32;
    private static final int CONFIG_URL = 2;
    private static final int CONFIG_CUSTOM = 3;
    /* The PAC helper functions the stand-in gives a script (Chromium has a few more). */
    private static final String PAC_HELPERS = "function isPlainHostName(host) {"
            + " return host.indexOf('.') < 0; }\n"
            + "function dnsDomainIs(host, domain) {"
            + " return host.length >= domain.length"
            + " && host.substring(host.length - domain.length) == domain; }\n"
            + "function shExpMatch(text, pattern) {"
            + " return new RegExp('^' + pattern.replace(/[.+^${}()|[\\]\\\\]/g, '\\\\$&')"
            + ".replace(/\\*/g, '.*').replace(/\\?/g, '.') + '$').test(text); }\n"
            + "function myIpAddress() {"
            + " try { return String(java.net.InetAddress.getLocalHost().getHostAddress()); }"
            + " catch (e) { return '127.0.0.1'; } }\n";

    private static final int MAX_REDIRECTS = 20;
    /* Chromium asks again after rejected credentials; the stand-in gives up after a few. */
    private static final int MAX_AUTH_TRIES = 3;
    private static final int TIMEOUT_MILLIS = 30000;
    /* The headers of a file's part in multipart upload data, up to the blank line. */
    private static final Pattern FILE_PART = Pattern.compile(
            "Content-Disposition: form-data;[^\r\n]* filename=\"[^\r\n]*\r\n"
                    + "Content-Type:[^\r\n]*\r\n\r\n");
    private static final Pattern CHALLENGE =
            Pattern.compile("(?i)^\\s*(\\w+)(?:\\s+.*?realm=\"?([^\",]*)\"?)?");

    /** What the stand-in knows of a browser context's network. */
    private static final class Context {
        volatile boolean notify;
        int proxyType;
        String proxyRules = "";
        String proxyBypassRules = "";
        String proxyAutoConfigURL = "";
        volatile String pacScript;
        String acceptLanguage = "";
    }

    /** The proxy a request goes through. */
    private static final class ProxyChoice {
        final Proxy proxy;
        final int schema;
        final String host;
        final int port;
        final boolean bypassed;
        boolean pac;

        ProxyChoice(Proxy proxy, int schema, String host, int port, boolean bypassed) {
            this.proxy = proxy;
            this.schema = schema;
            this.host = host;
            this.port = port;
            this.bypassed = bypassed;
        }
    }

    /** One request as it goes through the hops of its redirect chain. */
    private static final class Request {
        final long id;
        final int contextId;
        /* The ResourceType of what is requested: the page, or a resource its markup names. */
        final int type;
        String extraHeaders;
        String url;
        String method;
        byte[] body;
        String fileList = "";

        Request(long id, int contextId, int type, String url, String method, byte[] body,
                String extraHeaders) {
            this.id = id;
            this.contextId = contextId;
            this.type = type;
            this.url = url;
            this.method = method;
            this.body = body;
            this.extraHeaders = extraHeaders;
        }
    }

    private final ChromiumStandIn process;
    private final Storage storage;
    private final Map<Integer, Context> contexts = new ConcurrentHashMap<>();
    private final Map<Integer, CompletableFuture<CloseAuthDialogMessage>> authDialogs =
            new ConcurrentHashMap<>();
    private final Map<Integer, CompletableFuture<Boolean>> certificateErrors =
            new ConcurrentHashMap<>();
    private final AtomicLong requestIds = new AtomicLong();
    private final AtomicInteger dialogIds = new AtomicInteger();
    private volatile Connection main;

    Network(ChromiumStandIn process, Storage storage) {
        this.process = process;
        this.storage = storage;
    }

    static boolean isHttp(String url) {
        String lower = url.toLowerCase(Locale.ROOT);
        return lower.startsWith("http:") || lower.startsWith("https:");
    }

    /**
     * A browser of a context is created on the Main channel: the context's proxy settings and
     * language come with it.
     */
    void contextCreated(Connection channel, CreateBrowserMessage message) {
        main = channel;
        Context context = context(message.getContextId());
        context.proxyType = message.getProxyType();
        context.proxyRules = message.getProxyRules();
        context.proxyBypassRules = message.getProxyBypassRules();
        context.proxyAutoConfigURL = message.getProxyAutoConfigURL();
        context.acceptLanguage = message.getCurrentLocale();
    }

    /**
     * The library's answers that come as messages of their own: the delegate config, the auth
     * dialog's credentials, the LoadHandler's certificate decision.
     */
    void onMessage(Connection channel, Message message) {
        switch (message.getType()) {
            case SetNetworkDelegateConfig:
                main = channel;
                SetNetworkDelegateConfigMessage config = (SetNetworkDelegateConfigMessage) message;
                context(config.getBrowserContextId()).notify = !config.isDisableMessages();
                break;
            case CloseAuthDialog:
                CloseAuthDialogMessage close = (CloseAuthDialogMessage) message;
                CompletableFuture<CloseAuthDialogMessage> dialog =
                        authDialogs.remove(close.getDialogID());
                if (dialog != null) {
                    dialog.complete(close);
                }
                break;
            case AllowCertificateErrorMessage:
                AllowCertificateErrorMessage allow = (AllowCertificateErrorMessage) message;
                CompletableFuture<Boolean> decision =
                        certificateErrors.remove(allow.getCallbackID());
                if (decision != null) {
                    decision.complete(allow.isAllow());
                }
                break;
            default:
                ChromiumStandIn.log("no network case for " + message);
        }
    }

    /**
     * Fetches an http: or https: URL for a browser's page or for a resource of the given type
     * that the page names: a POST when there is post data, the extra headers ("Name: value"
     * lines) sent with it.
     */
    Response fetch(BrowserState browser, String url, byte[] postData, String extraHeaders,
                   int type) throws Failure {
        Context context = context(browser.contextId);
        boolean post = postData != null && postData.length > 0;
        Request request = new Request(requestIds.incrementAndGet(), browser.contextId, type, url,
                post ? "POST" : "GET", post ? postData : new byte[0],
                extraHeaders == null ? "" : extraHeaders);
        OnShouldBeginRequestMessage begin = post(new OnShouldBeginRequestMessage(uid(),
                request.contextId, url, request.method, type, false));
        if (begin.isCancel()) {
            throw new Failure(ERR_ABORTED, "the ResourceHandler refused " + url);
        }
        int responseCode = 0;
        try {
            for (int hop = 0; ; hop++) {
                if (hop > MAX_REDIRECTS) {
                    throw new Failure(ERR_TOO_MANY_REDIRECTS, "too many redirects");
                }
                if (context.notify && beforeURLRequest(request)) {
                    continue;
                }
                HttpURLConnection connection = null;
                String authorization = null;
                for (int tries = 0; ; tries++) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    connection = send(browser, context, request, authorization);
                    responseCode = status(connection);
                    HttpHeadersExImpl headers = headersReceived(context, request, connection,
                            responseCode);
                    storeCookies(context, request, headers);
                    String location = headers.getHeader("Location");
                    if (isRedirect(responseCode) && location != null) {
                        String next = URI.create(request.url).resolve(location.trim()).toString();
                        if (context.notify) {
                            send(new OnBeforeRedirectMessage(uid(), request.contextId, request.id,
                                    request.url, request.method, responseCode, next));
                        }
                        connection.disconnect();
                        redirect(request, next, responseCode);
                        break;
                    }
                    boolean proxyAuth = responseCode == 407;
                    String challenge = headers.getHeader(
                            proxyAuth ? "Proxy-Authenticate" : "WWW-Authenticate");
                    if ((responseCode == 401 || proxyAuth) && challenge != null
                            && tries < MAX_AUTH_TRIES) {
                        authorization = authenticate(request, challenge, proxyAuth,
                                proxyAuth ? chooseProxy(context, request) : null);
                        if (authorization != null) {
                            continue;
                        }
                    }
                    if (type == MAIN_FRAME && Downloads.isDownload(browser, responseCode,
                            headers)) {
                        // B9: a download's body is read as it is saved (Downloads).
                        return Downloads.response(request.url, responseCode, headers, connection);
                    }
                    return respond(context, request, connection, responseCode, headers);
                }
            }
        } catch (Failure failure) {
            completed(context, request, responseCode, STATUS_FAILED, failure.error);
            throw failure;
        } catch (IOException | RuntimeException e) {
            int error = errorCode(e);
            completed(context, request, responseCode, STATUS_FAILED, error);
            throw new Failure(error, String.valueOf(e));
        } finally {
            if (context.notify) {
                send(new OnRequestDestroyedMessage(uid(), request.contextId, request.id,
                        request.url, request.method));
            }
        }
    }

    /**
     * The delegate's answer: new headers or upload data are taken; a new URL redirects the request
     * (Chromium's internal 307), and true says so.
     */
    private boolean beforeURLRequest(Request request) {
        OnBeforeURLRequestMessage reply = post(new OnBeforeURLRequestMessage(uid(),
                request.contextId, request.id, request.url, request.method, "", request.body,
                request.fileList, lines(request.extraHeaders), ""));
        if (reply.getUploadData() != null && !request.method.equals("GET")) {
            request.body = reply.getUploadData();
            request.fileList = reply.getFileList();
        }
        String override = reply.getOverrideHeaders();
        if (override != null && !override.isEmpty()) {
            request.extraHeaders = override;
        }
        String newLocation = reply.getNewLocation();
        if (newLocation == null || newLocation.isEmpty() || newLocation.equals(request.url)) {
            return false;
        }
        send(new OnBeforeRedirectMessage(uid(), request.contextId, request.id, request.url,
                request.method, 307, newLocation));
        redirect(request, newLocation, 307);
        return true;
    }

    /**
     * The headers Chromium sends, the delegate's changes to them, the proxy, and the request
     * written; a certificate error stops it before anything is sent.
     */
    private HttpURLConnection send(BrowserState browser, Context context, Request request,
                                   String authorization) throws IOException {
        HttpHeadersExImpl headers = HttpHeadersExImpl.buildFromString(lines(request.extraHeaders));
        URL url = new URL(request.url);
        setDefault(headers, "Host", url.getPort() < 0 ? url.getHost()
                : url.getHost() + ":" + url.getPort());
        setDefault(headers, "User-Agent", userAgent());
        setDefault(headers, "Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,"
                + "image/webp,*/*;q=0.8");
        if (!context.acceptLanguage.isEmpty()) {
            setDefault(headers, "Accept-Language", context.acceptLanguage);
        }
        String cookies = cookieHeader(context, request);
        if (cookies != null) {
            headers.setHeader("Cookie", cookies);
        }
        ProxyChoice proxy = chooseProxy(context, request);
        if (authorization != null) {
            headers.setHeader(authorization.substring(0, authorization.indexOf(':')),
                    authorization.substring(authorization.indexOf(':') + 2));
        }
        if (context.notify) {
            OnBeforeSendHeadersMessage reply = post(new OnBeforeSendHeadersMessage(uid(),
                    request.contextId, request.id, request.url, request.method, text(headers),
                    ""));
            headers = overridden(headers, reply.getOverrideHeaders());
            OnBeforeSendProxyHeadersMessage proxyReply = post(new OnBeforeSendProxyHeadersMessage(
                    uid(), request.contextId, request.id, request.url, request.method,
                    text(headers), "", proxy.bypassed, proxy.pac, proxy.schema, proxy.host,
                    proxy.port));
            headers = overridden(headers, proxyReply.getOverrideHeaders());
            send(new OnSendHeadersMessage(uid(), request.contextId, request.id, request.url,
                    request.method, text(headers)));
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy.proxy);
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestMethod(request.method);
        for (Map.Entry<String, List<String>> header : headers.getHeaders().entrySet()) {
            String name = header.getKey();
            if (name.equalsIgnoreCase("Host") || name.equalsIgnoreCase("Content-Length")) {
                continue;
            }
            for (String value : header.getValue()) {
                connection.addRequestProperty(name, value);
            }
        }
        boolean post = request.method.equals("POST");
        byte[] body = withFiles(request.body, request.fileList);
        if (post) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
        }
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            // B9: with the context's client certificates, when the server asks for one.
            https.setSSLSocketFactory(acceptAny(ClientCertificates.keyManagers(browser, url))
                    .getSocketFactory());
            https.setHostnameVerifier((host, session) -> true);
            https.connect();
            java.security.cert.Certificate[] served = https.getServerCertificates();
            X509Certificate[] chain = new X509Certificate[served.length];
            for (int i = 0; i < served.length; i++) {
                chain[i] = (X509Certificate) served[i];
            }
            try {
                checkCertificate(browser, request, url.getHost(), chain);
            } catch (Failure refused) {
                https.disconnect();
                throw refused;
            }
        }
        if (post) {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        return connection;
    }

    /**
     * The upload data with the bytes of each listed file in its part: the library sends the
     * file parts' headers in the data and the files' paths beside it, each path ended by ";",
     * in the parts' order.
     */
    private static byte[] withFiles(byte[] body, String fileList) throws IOException {
        if (fileList.isEmpty()) {
            return body;
        }
        String[] files = fileList.split(";");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int from = 0;
        Matcher part = FILE_PART.matcher(new String(body, StandardCharsets.ISO_8859_1));
        for (int file = 0; file < files.length && part.find(); file++) {
            out.write(body, from, part.end() - from);
            out.write(Files.readAllBytes(Path.of(files[file])));
            from = part.end();
        }
        out.write(body, from, body.length - from);
        return out.toByteArray();
    }

    /**
     * The response's headers as the delegate leaves them.
     */
    private HttpHeadersExImpl headersReceived(Context context, Request request,
                                              HttpURLConnection connection, int responseCode) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
            text.append(connection.getHeaderFieldKey(i)).append(": ")
                    .append(connection.getHeaderField(i)).append("\r\n");
        }
        HttpHeadersExImpl headers = HttpHeadersExImpl.buildFromString(text.toString());
        if (!context.notify) {
            return headers;
        }
        String contentType = headers.getHeader("Content-Type");
        String statusLine = connection.getHeaderField(0);
        String statusText = responseMessage(connection);
        OnHeadersReceivedMessage reply = post(new OnHeadersReceivedMessage(uid(),
                request.contextId, request.id, request.url, request.method, text(headers), "",
                connection.getContentLength(), charset(contentType), mimeType(contentType),
                statusLine == null ? "" : statusLine, responseCode, statusText));
        return overridden(headers, reply.getOverrideHeaders());
    }

    private HttpHeadersExImpl overridden(HttpHeadersExImpl headers, String override) {
        return override == null || override.isEmpty() ? headers
                : HttpHeadersExImpl.buildFromString(override);
    }

    /**
     * The cookies of the context the request sends, unless the delegate holds them back.
     */
    private String cookieHeader(Context context, Request request) {
        List<Cookie> cookies = storage.cookiesFor(request.contextId, request.url);
        if (cookies.isEmpty()) {
            return null;
        }
        if (context.notify) {
            StringBuilder text = new StringBuilder();
            for (Cookie cookie : cookies) {
                text.append(CookieParser.getCookieStringPresentation(cookie));
            }
            if (!post(new OnCanGetCookiesMessage(uid(), request.url, text.toString(),
                    request.contextId, true)).canGetCookies()) {
                return null;
            }
        }
        return Storage.pairs(cookies);
    }

    /**
     * Each cookie a response sets is asked about on its own, as Chromium asks per cookie line.
     */
    private void storeCookies(Context context, Request request, HttpHeadersExImpl headers) {
        for (String line : headers.getHeaders("Set-Cookie")) {
            List<HttpCookie> parsed = Storage.parseSetCookie(line);
            if (parsed == null) {
                continue;
            }
            for (HttpCookie cookie : parsed) {
                Cookie stored = storage.canonical(request.url, cookie);
                if (stored == null) {
                    continue;
                }
                if (context.notify && !post(new OnCanSetCookiesMessage(uid(), request.url,
                        CookieParser.getCookieStringPresentation(stored), request.contextId,
                        true)).canSetCookies()) {
                    continue;
                }
                storage.store(request.contextId, stored);
            }
        }
    }

    /**
     * A 303, or a 301 or 302 of a POST, goes on as a GET without the upload data.
     */
    private static void redirect(Request request, String url, int responseCode) {
        boolean toGet = (responseCode == 303 && !request.method.equals("HEAD"))
                || ((responseCode == 301 || responseCode == 302) && request.method.equals("POST"));
        request.url = url;
        if (toGet) {
            request.method = "GET";
            request.body = new byte[0];
            request.fileList = "";
        }
    }

    /**
     * Asks the library for credentials (Basic only); null when it cancels, and the error page
     * is shown. The answer's "success" field carries whether the credentials are to be used.
     */
    private String authenticate(Request request, String challenge, boolean proxyAuth,
                                ProxyChoice proxy) throws Failure {
        Matcher matcher = CHALLENGE.matcher(challenge);
        // Only a Basic challenge is answered; Chromium also answers Digest, NTLM and Negotiate
        // challenges, which here leave the 401 or 407 response as it came.
        if (!matcher.find() || !matcher.group(1).equalsIgnoreCase("Basic") || main == null) {
            return null;
        }
        URI uri = URI.create(request.url);
        String host = proxyAuth ? proxy.host : uri.getHost();
        int port = proxyAuth ? proxy.port : uri.getPort() >= 0 ? uri.getPort()
                : uri.getScheme().equalsIgnoreCase("https") ? 443 : 80;
        int dialogId = dialogIds.incrementAndGet();
        CompletableFuture<CloseAuthDialogMessage> answer = new CompletableFuture<>();
        authDialogs.put(dialogId, answer);
        String realm = matcher.group(2) == null ? "" : matcher.group(2);
        main.send(new OnRunAuthDialogMessage(uid(), request.contextId, dialogId, request.url,
                port, host, matcher.group(1), realm, proxyAuth, "", ""));
        CloseAuthDialogMessage close = await(answer);
        if (!close.isSuccess()) {
            return null;
        }
        String credentials = close.getUsername() + ":" + close.getPassword();
        return (proxyAuth ? "Proxy-Authorization" : "Authorization") + ": Basic "
                + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The final response: started, its body as it is read, completed.
     */
    private Response respond(Context context, Request request, HttpURLConnection connection,
                             int responseCode, HttpHeadersExImpl headers) throws IOException {
        String contentType = headers.getHeader("Content-Type");
        if (context.notify) {
            send(new OnResponseStartedMessage(uid(), request.contextId, request.id, request.url,
                    request.method, responseCode));
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        InputStream stream = responseCode >= 400 ? connection.getErrorStream()
                : connection.getInputStream();
        if (stream != null) {
            try (InputStream in = stream) {
                byte[] buffer = new byte[32768];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    content.write(buffer, 0, read);
                    if (context.notify) {
                        byte[] data = new byte[read];
                        System.arraycopy(buffer, 0, data, 0, read);
                        send(new OnDataReceivedMessage(uid(), request.contextId, request.id,
                                request.url, request.method, charset(contentType),
                                mimeType(contentType), data));
                    }
                }
            }
        }
        connection.disconnect();
        completed(context, request, responseCode, STATUS_SUCCESS, 0);
        return new Response(request.url, responseCode, contentType, content.toByteArray());
    }

    private void completed(Context context, Request request, int responseCode, int status,
                           int error) {
        if (context.notify) {
            send(new OnCompletedMessage(uid(), request.contextId, request.id, request.url,
                    request.method, responseCode, status, error));
        }
    }

    // ---- certificates ----

    /**
     * The handshake takes any certificate; it is then checked as Chromium checks it, and the
     * CertificateVerifier has the last word on the result. An error left asks the LoadHandler,
     * which may let the request go on.
     */
    private void checkCertificate(BrowserState browser, Request request, String host,
                                  X509Certificate[] chain) throws Failure {
        int flags = verify(chain, host);
        OnVerifyCertMessage check = new OnVerifyCertMessage(uid());
        Storage.set(check, "certData", certificates(chain, flags == 0));
        Storage.set(check, "hostName", host);
        Storage.set(check, "resultFlags", flags);
        Storage.set(check, "resultCode", errorOf(flags));
        OnVerifyCertMessage verified = post(check);
        int error = Storage.<Integer>field(verified, "resultCode");
        if (error == 0) {
            return;
        }
        int callbackId = MessageUIDGenerator.generate();
        CompletableFuture<Boolean> decision = new CompletableFuture<>();
        certificateErrors.put(callbackId, decision);
        browser.browserChannel.send(new OnAllowCertificateErrorMessage(uid(), callbackId,
                request.url, error, request.type, certificates(chain, false)));
        if (!await(decision)) {
            throw new Failure(error, "certificate error for " + host);
        }
    }

    /**
     * Chromium's status bits: an issuer the JVM does not trust, a date outside the validity,
     * a host the certificate does not name.
     */
    static int verify(X509Certificate[] chain, String host) {
        int flags = 0;
        try {
            X509TrustManager trusted = null;
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trusted = (X509TrustManager) manager;
                }
            }
            trusted.checkServerTrusted(chain, "UNKNOWN");
        } catch (GeneralSecurityException e) {
            flags |= CERT_AUTHORITY_INVALID;
        }
        try {
            chain[0].checkValidity();
        } catch (CertificateException e) {
            flags |= CERT_DATE_INVALID;
        }
        if (!names(chain[0], host)) {
            flags |= CERT_COMMON_NAME_INVALID;
        }
        return flags;
    }

    private static int errorOf(int flags) {
        if ((flags & CERT_COMMON_NAME_INVALID) != 0) {
            return ERR_CERT_COMMON_NAME_INVALID;
        }
        if ((flags & CERT_DATE_INVALID) != 0) {
            return ERR_CERT_DATE_INVALID;
        }
        return (flags & CERT_AUTHORITY_INVALID) != 0 ? ERR_CERT_AUTHORITY_INVALID : 0;
    }

    /**
     * The subject alternative names (DNS with a one-label wildcard, IP), else the common name.
     */
    private static boolean names(X509Certificate certificate, String host) {
        try {
            Collection<List<?>> alternatives = certificate.getSubjectAlternativeNames();
            if (alternatives != null && !alternatives.isEmpty()) {
                for (List<?> name : alternatives) {
                    if (matchesHost(String.valueOf(name.get(1)), host)) {
                        return true;
                    }
                }
                return false;
            }
        } catch (CertificateException e) {
            return false;
        }
        // The common name is matched when the certificate has no subject alternative names.
        // Chromium ignores the common name and reports such a certificate as
        // ERR_CERT_COMMON_NAME_INVALID.
        return matchesHost(commonName(certificate.getSubjectX500Principal().getName()), host);
    }

    private static boolean matchesHost(String name, String host) {
        String lower = name.toLowerCase(Locale.ROOT);
        String target = host.toLowerCase(Locale.ROOT);
        if (lower.startsWith("*.")) {
            int dot = target.indexOf('.');
            return dot > 0 && target.substring(dot).equals(lower.substring(1));
        }
        return lower.equals(target);
    }

    /**
     * The records CertificateFactory reads: subject, issuer, valid ("1"), valid from and to
     * (milliseconds), the subject's and the issuer's names, each record ending with a comma.
     */
    static String certificates(X509Certificate[] chain, boolean valid) {
        StringBuilder text = new StringBuilder();
        for (X509Certificate certificate : chain) {
            String subject = certificate.getSubjectX500Principal().getName();
            String issuer = certificate.getIssuerX500Principal().getName();
            text.append(token(commonName(subject))).append(',')
                    .append(token(commonName(issuer))).append(',')
                    .append(valid ? "1" : "0").append(',')
                    .append(certificate.getNotBefore().getTime()).append(',')
                    .append(certificate.getNotAfter().getTime()).append(',')
                    .append(token(subject)).append(',')
                    .append(token(issuer)).append(',');
        }
        return text.toString();
    }

    private static String commonName(String distinguishedName) {
        Matcher cn = Pattern.compile("(?:^|,)CN=((?:\\\\,|[^,])*)").matcher(distinguishedName);
        return cn.find() ? cn.group(1).replace("\\,", ",") : distinguishedName;
    }

    /** The record format has no escape: a comma in a name becomes a semicolon. */
    private static String token(String text) {
        return text.replace("\\,", ";").replace(',', ';');
    }

    private static SSLContext acceptAny(KeyManager[] keys) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys, new TrustManager[]{new X509ExtendedTrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String type) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String type) {
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String type,
                                               Socket socket) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String type,
                                               Socket socket) {
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String type,
                                               SSLEngine engine) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String type,
                                               SSLEngine engine) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- proxies ----

    /**
     * The proxy Chromium's rules give for the URL's scheme ("scheme=proxy" entries first, then
     * one for all), unless a bypass rule names the host ("<local>", "*.example.com",
     * "example.com", "127.0.0.1"); or the one the PAC script gives.
     */
    private ProxyChoice chooseProxy(Context context, Request request) {
        URI uri = URI.create(request.url);
        ProxyChoice direct = new ProxyChoice(Proxy.NO_PROXY, PROXY_DIRECT, "", 0, false);
        if (context.proxyType == CONFIG_URL) {
            return pacProxy(context, request, uri.getHost(), direct);
        }
        // Every other type, auto-detection among them, goes directly here. With auto-detection,
        // Chromium looks for a PAC script by WPAD.
        if (context.proxyType != CONFIG_CUSTOM) {
            return direct;
        }
        String scheme = uri.getScheme().toLowerCase(Locale.ROOT);
        String chosen = null;
        String general = null;
        for (String entry : context.proxyRules.split(";")) {
            String rule = entry.trim();
            int equals = rule.indexOf('=');
            if (equals < 0) {
                general = general == null && !rule.isEmpty() ? rule : general;
            } else if (rule.substring(0, equals).trim().equalsIgnoreCase(scheme)) {
                chosen = rule.substring(equals + 1).trim();
            }
        }
        String server = chosen != null ? chosen : general;
        if (server == null || server.isEmpty()) {
            return direct;
        }
        // Only the first proxy of a comma-separated list is used. Chromium moves on to the next
        // one in the list when a proxy fails.
        server = server.split(",")[0].trim();
        if (bypasses(context.proxyBypassRules, uri.getHost())) {
            return new ProxyChoice(Proxy.NO_PROXY, PROXY_DIRECT, "", 0, true);
        }
        return server(server, direct);
    }

    /** A proxy server "[scheme://]host[:port]" (http when no scheme is given). */
    private static ProxyChoice server(String server, ProxyChoice direct) {
        String proxyScheme = "http";
        int separator = server.indexOf("://");
        if (separator >= 0) {
            proxyScheme = server.substring(0, separator).toLowerCase(Locale.ROOT);
            server = server.substring(separator + 3);
        }
        if (proxyScheme.equals("direct")) {
            return direct;
        }
        boolean socks = proxyScheme.startsWith("socks");
        int schema = proxyScheme.equals("socks4") ? PROXY_SOCKS4 : socks ? PROXY_SOCKS5
                : proxyScheme.equals("https") ? PROXY_HTTPS : PROXY_HTTP;
        int colon = server.lastIndexOf(':');
        String host = colon < 0 ? server : server.substring(0, colon);
        int port = colon < 0 ? (socks ? 1080 : proxyScheme.equals("https") ? 443 : 80)
                : Integer.parseInt(server.substring(colon + 1));
        // An https proxy is reached as a plain HTTP proxy here. Chromium speaks TLS to an HTTPS
        // proxy.
        Proxy proxy = new Proxy(socks ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
                InetSocketAddress.createUnresolved(host, port));
        return new ProxyChoice(proxy, schema, host, port, false);
    }

    /**
     * The first usable entry of what FindProxyForURL(url, host) answers ("DIRECT", "PROXY h:p",
     * "SOCKS h:p", "SOCKS5 h:p", "HTTPS h:p", separated by ';'). The script is fetched once per
     * context; when it cannot be fetched, lacks the function or throws, the library is told the
     * line and the error, and the request goes directly, as Chromium's does.
     */
    private ProxyChoice pacProxy(Context context, Request request, String host,
                                 ProxyChoice direct) {
        String answer = null;
        int line = -1;
        String error = "FindProxyForURL() is undefined.";
        org.mozilla.javascript.Context cx = Scripting.enter();
        try {
            if (context.pacScript == null) {
                context.pacScript = new String(Loader.read(context.proxyAutoConfigURL).content,
                        StandardCharsets.UTF_8);
            }
            Scriptable scope = cx.initStandardObjects();
            cx.evaluateString(scope, PAC_HELPERS, "pac-helpers", 1, null);
            cx.evaluateString(scope, context.pacScript, context.proxyAutoConfigURL, 1, null);
            Object find = scope.get("FindProxyForURL", scope);
            if (find instanceof Function) {
                answer = org.mozilla.javascript.Context.toString(((Function) find)
                        .call(cx, scope, scope, new Object[]{request.url, host}));
                error = null;
            }
        } catch (RhinoException e) {
            line = e.lineNumber();
            error = e.details();
        } catch (IOException e) {
            error = "The PAC script could not be fetched: " + e;
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        if (error != null) {
            if (context.notify) {
                send(new OnPACScriptErrorMessage(uid(), request.contextId, line, error));
            }
            return direct;
        }
        for (String entry : answer.split(";")) {
            String[] parts = entry.trim().split("\\s+");
            String kind = parts[0].toUpperCase(Locale.ROOT);
            String scheme = kind.equals("PROXY") ? "http" : kind.equals("SOCKS") ? "socks4"
                    : kind.toLowerCase(Locale.ROOT);
            ProxyChoice chosen = kind.equals("DIRECT") ? direct
                    : parts.length == 2 && scheme.matches("https?|socks[45]")
                    ? server(scheme + "://" + parts[1], direct) : null;
            if (chosen != null) {
                chosen.pac = true;
                return chosen;
            }
        }
        return direct;
    }

    static boolean bypasses(String bypassRules, String host) {
        for (String entry : bypassRules.split("[,;]")) {
            String rule = entry.trim().toLowerCase(Locale.ROOT);
            if (rule.isEmpty()) {
                continue;
            }
            if (rule.equals("<local>")) {
                if (host.indexOf('.') < 0) {
                    return true;
                }
                continue;
            }
            if (rule.startsWith(".")) {
                rule = "*" + rule;
            }
            String pattern = Pattern.quote(rule).replace("*", "\\E.*\\Q");
            if (host.toLowerCase(Locale.ROOT).matches(pattern)) {
                return true;
            }
        }
        return false;
    }

    // ---- helpers ----

    private Context context(int contextId) {
        return contexts.computeIfAbsent(contextId, id -> new Context());
    }

    private <T extends Message> T post(T message) {
        return main.post(message);
    }

    private void send(Message message) {
        main.send(message);
    }

    private static <T> T await(CompletableFuture<T> answer) throws Failure {
        try {
            return answer.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new Failure(ERR_ABORTED, "no answer: " + e);
        }
    }

    private String userAgent() {
        for (String option : process.getSwitches()) {
            if (option.startsWith("--user-agent=")) {
                return option.substring("--user-agent=".length());
            }
        }
        // The platform token is always Linux x86_64, whatever the JVM runs on. Chromium's user
        // agent names the platform it runs on.
        return "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/"
                + ChromiumBuild.MAJOR + "." + ChromiumBuild.MINOR + "." + ChromiumBuild.BUILD + "."
                + ChromiumBuild.PATCH + " Safari/537.36";
    }

    private static void setDefault(HttpHeadersExImpl headers, String name, String value) {
        if (!headers.containsHeader(name)) {
            headers.setHeader(name, value);
        }
    }

    /** Header lines as the library writes and reads them: CRLF between, none at the end. */
    private static String lines(String headers) {
        return String.join("\r\n", headers.trim().split("\r?\n"));
    }

    private static String text(HttpHeadersExImpl headers) {
        return headers.getStringRepresentation("\r\n");
    }

    private static int status(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode();
    }

    private static String responseMessage(HttpURLConnection connection) {
        try {
            String message = connection.getResponseMessage();
            return message == null ? "" : message;
        } catch (IOException e) {
            return "";
        }
    }

    private static boolean isRedirect(int responseCode) {
        return responseCode == 301 || responseCode == 302 || responseCode == 303
                || responseCode == 307 || responseCode == 308;
    }

    static String mimeType(String contentType) {
        return contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
    }

    static String charset(String contentType) {
        Matcher charset = Pattern.compile("(?i)charset=\"?([^;\"\\s]+)")
                .matcher(contentType == null ? "" : contentType);
        return charset.find() ? charset.group(1) : "";
    }

    private static int errorCode(Exception e) {
        if (e instanceof ConnectException) {
            return ERR_CONNECTION_REFUSED;
        }
        if (e instanceof UnknownHostException) {
            return ERR_NAME_NOT_RESOLVED;
        }
        if (e instanceof SocketTimeoutException) {
            return ERR_TIMED_OUT;
        }
        if (e instanceof SSLException) {
            return ERR_SSL_PROTOCOL_ERROR;
        }
        return ERR_FAILED;
    }

    private static int uid() {
        return MessageUIDGenerator.generate();
    }
}

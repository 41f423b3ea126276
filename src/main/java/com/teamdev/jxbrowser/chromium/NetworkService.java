/*
 * Connects one browser context's network events, arriving over IPC, to the embedder's
 * NetworkDelegate, ResourceHandler and CertificateVerifier. The constructor attaches a
 * NetworkMessageListener to the current main channel, and MainChannelObserver moves that listener
 * when a main channel is added or removed, keeping the mainChannel field in step. For each message
 * the listener picks a branch by type, builds a params object, calls the matching callback, and
 * writes any answer (headers, body, new URL, cookie permission, cancel flag, certificate result)
 * into the same message. With a delegate set, auth-dialog requests are instead answered later from
 * the event queue with a CloseAuthDialogMessage, and initialize() tells Chromium whether delegate
 * notifications are wanted.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.NetError;
import com.teamdev.jxbrowser.chromium.internal.CertificateFactory;
import com.teamdev.jxbrowser.chromium.internal.CookieParser;
import com.teamdev.jxbrowser.chromium.internal.EventQueue;
import com.teamdev.jxbrowser.chromium.internal.HttpHeadersExImpl;
import com.teamdev.jxbrowser.chromium.internal.HttpHeadersImpl;
import com.teamdev.jxbrowser.chromium.internal.UploadDataBuilder;
import com.teamdev.jxbrowser.chromium.internal.UploadDataBuilderCreator;
import com.teamdev.jxbrowser.chromium.internal.UploadDataFactory;
import com.teamdev.jxbrowser.chromium.internal.UploadDataUtils;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCChannelAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseAuthDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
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

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents the network service.
 *
 */
public final class NetworkService {
    /**
     * Shared by all instances. Every exception thrown by a callback is caught in the listener and
     * logged here at SEVERE, so a failing callback does not leave onMessageReceived; the only
     * effect is that the message gets no answer from that callback.
     */
    private static final Logger logger = LoggerProvider.getBrowserLogger();

    /**
     * context id of the browser
     */
    private final int browserContextId;

    /**
     * The handler of NetworkService events
     */
    private final EventQueue eventQueue;

    /**
     * Listener for main channel.
     */
    private final ChannelListener channelListener;

    /**
     * Main channel. Volatile: MainChannelObserver replaces it on the IPC listener thread.
     */
    private volatile Channel mainChannel;


    /**
     * Resource handler handles different network events and can cancel request loading.
     *
     * @see com.teamdev.jxbrowser.chromium.ResourceHandler
     */
    private ResourceHandler resourceHandler;


    /**
     * Network delegate handles different network events.
     *
     * @see com.teamdev.jxbrowser.chromium.NetworkDelegate
     */
    private NetworkDelegate networkDelegate;

    /**
     * Certificate verifier verifies certificates.
     *
     * @see com.teamdev.jxbrowser.chromium.CertificateVerifier
     */
    private CertificateVerifier certificateVerifier;

    /**
     * @param browserContextId context ID of the browser
     * @param ipc              communication channels
     */
    NetworkService(int browserContextId, IPC ipc) {
        // Most branches of the listener handle a message only when its context id equals this
        // value, so messages for other contexts on the same channel pass through untouched.
        // Certificate verification is the one branch that does not compare it.
        this.browserContextId = browserContextId;
        // Only the auth-dialog branch posts work to this queue. Every other callback runs directly
        // on the thread that delivers the message to the listener.
        eventQueue = EventQueue.createFixedEventQueue("Network Events Thread");
        // A single listener object is kept so that the same instance can be added to one channel
        // and later removed from it by MainChannelObserver.
        channelListener = new NetworkMessageListener();
        // The main channel may not exist yet. In that case mainChannel stays null, initialize()
        // sends nothing, and the listener is attached later by
        // MainChannelObserver.onMainChannelAdded.
        mainChannel = ipc.getMainChannel();
        if (mainChannel != null) {
            mainChannel.addChannelListener(channelListener);
        }
        // Registered after the first attach, so that later channel replacements move the listener
        // to the new channel. This observer is not removed anywhere in this class.
        ipc.addIPCChannelListener(new MainChannelObserver());
    }

    /**
     * Sends a message to Chromium with new delegate config.
     */
    final void initialize() {
        // Does nothing while no main channel is present. onMainChannelAdded does not call this
        // method, so a config skipped here is sent only when initialize() or setNetworkDelegate
        // runs again.
        if (mainChannel != null) {
            // The flag is true exactly when no delegate is set, for example after
            // setNetworkDelegate(null). ResourceHandler and CertificateVerifier play no part in
            // it.
            boolean disableAllNotifications = false;
            if (networkDelegate == null) {
                disableAllNotifications = true;
            }
            // Each call sends a new message with a fresh UID, this context's id and the computed
            // flag.
            mainChannel.send(new SetNetworkDelegateConfigMessage(MessageUIDGenerator.generate(),
                    browserContextId, disableAllNotifications));
        }
    }

    /**
     * Sets NetworkDelegate to handle different network events.
     * <p/>
     * Example of usage:
     * <p/>
     * <pre lang="java">
     * <p/>
     * NetworkService service;
     * <p/>
     * ...
     * <p/>
     * final Browser browser;
     * <p/>
     * browser.getNetworkService().setNetworkDelegate(new NetworkDelegate() {
     * @Override public void onBeforeURLRequest(BeforeURLRequestParams params) {
     * }
     * @Override public void onBeforeSendHeaders(BeforeSendHeadersParams params) {
     * }
     * @Override public void onSendHeaders(SendHeadersParams params) {
     * }
     * @Override public void onHeadersReceived(HeadersReceivedParams params) {
     * }
     * @Override public void onBeforeRedirect(BeforeRedirectParams params) {
     * }
     * @Override public void onResponseStarted(ResponseStartedParams params) {
     * }
     * @Override public void onCompleted(RequestCompletedParams params) {
     * }
     * @Override public void onDestroyed(RequestParams params) {
     * }
     * @Override public void onPACScriptError(PACScriptErrorParams params) {
     * }
     * @Override public boolean onAuthRequired(AuthRequiredParams params) {
     * return false;
     * }
     * @Override public boolean onCanGetCookies(String url, List<Cookie> cookies) {
     * return true;
     * }
     * @Override public boolean onCanSetCookies(String url, List<Cookie> cookies) {
     * return true;
     * }
     * @Override public void onBeforeSendProxyHeaders(BeforeSendProxyHeadersParams params) {
     * }
     * @Override public void onDataReceived(DataReceivedParams params) {
     * }
     * });
     * <p/>
     * </pre>
     *
     * @param networkDelegate network delegate
     */
    public final void setNetworkDelegate(NetworkDelegate networkDelegate) {
        // The field is assigned before initialize() runs because that method reads it to
        // compute the disable flag.
        this.networkDelegate = networkDelegate;
        // A config message is sent on every call, even when one non-null delegate replaces another
        // and the flag does not change.
        initialize();
    }

    /**
     * @return NetworkDelegate which handles different network events.
     *         Or null, if no NetworkDelegate was set.
     * @see #setNetworkDelegate(NetworkDelegate)
     */
    public final NetworkDelegate getNetworkDelegate() {
        // Plain field read. The listener reads the same field for each message it handles, so a
        // replaced delegate applies from the next message handled.
        return networkDelegate;
    }

    /**
     * Sets CertificateVerifier to verify certificates.
     * <p/>
     * Example of usage:
     * <p/>
     * <pre lang="java">
     * <p/>
     * NetworkService service;
     * <p/>
     * ...
     * <p/>
     * final Browser browser;
     * <p/>
     * browser.getNetworkService().setCertificateVerifier(new CertificateVerifier() {
     *
     * @Override public CertificateVerifyResult verify(CertificateVerifyParams params) {
     * return CertificateVerifyResult.OK;
     * }
     * });
     * <p/>
     * </pre>
     * @param certificateVerifier certificate verifier
     */
    public final void setCertificateVerifier(CertificateVerifier certificateVerifier) {
        // Takes effect on the next OnVerifyCert message. Unlike setNetworkDelegate, nothing is
        // sent to Chromium.
        this.certificateVerifier = certificateVerifier;
    }

    /**
     * @return CertificateVerifier which verifies certificates.
     *         Or null, if no CertificateVerifier was set.
     * @see #setCertificateVerifier(CertificateVerifier)
     */
    public final CertificateVerifier getCertificateVerifier() {
        // Returns the same field the OnVerifyCert branch reads, or null when none is set.
        return certificateVerifier;
    }

    /**
     * Sets ResourceHandler to handle different network events.
     * <p/>
     * Example of usage:
     * <p/>
     * <pre lang="java">
     * <p/>
     * NetworkService service;
     * <p/>
     * ...
     * <p/>
     * final Browser browser;
     * <p/>
     * browser.getNetworkService().setResourceHandler(new ResourceHandler() {
     *
     * @Override public boolean canLoadResource(ResourceParams params) {
     * return true;
     * }
     * });
     * <p/>
     * </pre>
     * @param handler handler
     */
    public final void setResourceHandler(ResourceHandler handler) {
        // Consulted only for OnShouldBeginRequest messages. With null, those messages are left
        // unchanged, and setting it sends nothing to Chromium.
        this.resourceHandler = handler;
    }

    /**
     * @return ResourceHandler which can cancel request loading.
     *         Or null, if no ResourceHandler was set.
     * @see #setResourceHandler(ResourceHandler)
     */
    public final ResourceHandler getResourceHandler() {
        // Returns the same field the OnShouldBeginRequest branch reads, or null when none is set.
        return resourceHandler;
    }

    /**
     * Runs on whatever thread the channel delivers messages on. Every branch except the auth
     * dialog with a delegate set does its work synchronously, so any answer written into the
     * message is in place when onMessageReceived returns.
     */
    final class NetworkMessageListener extends ChannelAdapter {

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onMessageReceived(final Message message) {
            // Dispatch is a chain of identity checks on the enum value. A type that matches no
            // branch is ignored, and each branch downcasts the message to the class paired with
            // its type.
            final MessageType messageType = message.getType();

            // Lets the delegate see the request before it starts, and lets it change the URL and
            // the body. The extended headers may also change when a body is rebuilt. A part that
            // ends up equal to the original is not written back.
            if (messageType == MessageType.OnBeforeUrlRequest) {
                final OnBeforeURLRequestMessage onBeforeURLRequestMessage =
                        (OnBeforeURLRequestMessage) message;
                if (onBeforeURLRequestMessage.getBrowserContextId() == browserContextId) {
                    if (networkDelegate != null) {
                        try {
                            // Identity and request line as received. url is kept so it can be
                            // compared with the delegate's URL at the end.
                            final long requestId = onBeforeURLRequestMessage.getRequestId();
                            final String url = onBeforeURLRequestMessage.getURL();
                            final String method = onBeforeURLRequestMessage.getMethod();
                            final String originalHeaders = onBeforeURLRequestMessage
                                    .getOriginalHeaders();
                            // Raw body bytes and a file list. Both are used below to build a typed
                            // UploadData, and the raw bytes also serve as the baseline for
                            // byte-wise comparisons.
                            final byte[] uploadData = onBeforeURLRequestMessage.getUploadData();
                            final String fileList = onBeforeURLRequestMessage.getFileList();
                            // Parse to unmodified
                            HttpHeadersExImpl headersExImpl =
                                    HttpHeadersExImpl.buildFromString(originalHeaders);
                            // Snapshot of the headers before anything runs. The delegate never
                            // receives this header object. It can change only through the
                            // upload-data builders created below with it. The serialization after
                            // the callback is compared with this snapshot to decide whether an
                            // override is sent, and CRLF is used both times so the two strings
                            // compare like for like.
                            String beforeStringRepr = headersExImpl.getStringRepresentation("\r\n");
                            // Stays null for any method other than POST, PUT or PATCH, so the
                            // delegate sees no upload data for GET and similar requests.
                            UploadData uploadDataUm = null;
                            // POST bodies are turned into an UploadData chosen by the factory from
                            // the Content-Type header together with the raw bytes and the file
                            // list.
                            if ("POST".equals(method)) {
                                uploadDataUm = UploadDataFactory.create(
                                        headersExImpl.getHeader("Content-Type"), uploadData,
                                        fileList);
                            } else if ("PUT".equals(method) || "PATCH".equals(method)) {
                                uploadDataUm = new BytesData(uploadData);
                            }

                            // uploadDataUm is kept outside the params so it can be compared by
                            // equals() with whatever params.getUploadData() returns after the
                            // callback.
                            BeforeURLRequestParams params =
                                    new BeforeURLRequestParams(requestId, url, method, uploadDataUm);

                            // Afterwards the code reads back params.getUploadData() and
                            // params.getURL(). If the delegate throws, every write-back below is
                            // skipped and the message stays as received.
                            networkDelegate.onBeforeURLRequest(params);
                            // For POST, the write-back depends on the runtime type of the returned
                            // UploadData. Null, or a type matching none of the four branches,
                            // leaves the body unchanged.
                            if ("POST".equals(method)) {
                                final UploadData uploadDataObj = params.getUploadData();
                                // Text is encoded as UTF-8 and compared byte by byte with the
                                // received body, so unchanged text causes no write-back. For
                                // example, the text "a=1" gives the bytes 61 3D 31 and matches a
                                // received body of those three bytes.
                                if (uploadDataObj instanceof TextData) {
                                    UploadDataBuilder uploadDataBuilder = UploadDataBuilderCreator
                                            .create(uploadDataObj.getType(), headersExImpl);
                                    TextData textData = (TextData) uploadDataObj;
                                    String modifiedUploadStr = textData.getText();
                                    byte[] modifiedUploadData = modifiedUploadStr
                                            .getBytes("UTF-8");
                                    if (!Arrays.equals(modifiedUploadData, uploadData)) {
                                        onBeforeURLRequestMessage.setUploadData(modifiedUploadData);
                                    }
                                } else if (uploadDataObj instanceof MultipartFormData) {
                                    // The body is rebuilt only when the returned object is not
                                    // equal to the original. Fields and file entries are split
                                    // into two maps; the builder turns the fields into the new
                                    // UTF-8 body and the files into a new file list, and both are
                                    // written so they stay consistent with each other.
                                    if (!uploadDataObj.equals(uploadDataUm)) {
                                        UploadDataBuilder uploadDataBuilder = UploadDataBuilderCreator
                                                .create(uploadDataObj.getType(), headersExImpl);
                                        MultipartFormData mfd = (MultipartFormData) uploadDataObj;
                                        Map<String, List<String>> keyValues = UploadDataUtils.buildKeyValuesMap(mfd);
                                        Map<String, List<String>> fileMap = UploadDataUtils.buildFilesMap(mfd);
                                        byte[] modifiedUploadData = uploadDataBuilder.buildKeyValues(keyValues, fileMap)
                                                .getBytes("UTF-8");
                                        String modifiedFileList = uploadDataBuilder.buildFileList(fileMap);
                                        onBeforeURLRequestMessage.setUploadData(modifiedUploadData);
                                        onBeforeURLRequestMessage.setFileList(modifiedFileList);
                                    }
                                } else if (uploadDataObj instanceof FormData) {
                                    // Same pattern as the multipart case but without files. The
                                    // field map alone is serialized by the builder, encoded as
                                    // UTF-8 and written as the new body.
                                    if (!uploadDataObj.equals(uploadDataUm)) {
                                        UploadDataBuilder uploadDataBuilder = UploadDataBuilderCreator
                                                .create(uploadDataObj.getType(), headersExImpl);
                                        FormData formData = (FormData) uploadDataObj;
                                        Map<String, List<String>> keyValues = UploadDataUtils.buildKeyValuesMap(formData);
                                        byte[] modifiedUploadData = uploadDataBuilder.buildKeyValues(keyValues)
                                                .getBytes("UTF-8");
                                        onBeforeURLRequestMessage.setUploadData(modifiedUploadData);
                                    }
                                } else if (uploadDataObj instanceof BytesData) {
                                    // Two checks apply here. The object must differ from the
                                    // original by equals(), and its bytes must differ from the
                                    // received body. Only then are the bytes written back, exactly
                                    // as given.
                                    if (!uploadDataObj.equals(uploadDataUm)) {
                                        UploadDataBuilder uploadDataBuilder = UploadDataBuilderCreator
                                                .create(uploadDataObj.getType(), headersExImpl);
                                        BytesData bd = (BytesData) uploadDataObj;
                                        byte[] modifiedUploadData = bd.getData();
                                        if (!Arrays.equals(modifiedUploadData, uploadData)) {
                                            onBeforeURLRequestMessage.setUploadData(modifiedUploadData);
                                        }
                                    }
                                }
                            } else if ("PUT".equals(method) || "PATCH".equals(method)) {
                                final UploadData uploadDataObj = params.getUploadData();
                                if (uploadDataObj instanceof BytesData) {
                                    UploadDataBuilder uploadDataBuilder = UploadDataBuilderCreator
                                            .create(uploadDataObj.getType(), headersExImpl);
                                    BytesData bd = (BytesData) uploadDataObj;
                                    byte[] modifiedUploadData = bd.getData();
                                    if (!Arrays.equals(modifiedUploadData, uploadData)) {
                                        onBeforeURLRequestMessage.setUploadData(modifiedUploadData);
                                    }
                                }
                            }

                            // Serialized again after the body handling, so any header change a
                            // builder made is captured.
                            final String headersAsString = headersExImpl.getStringRepresentation("\r\n");

                            // Sent only when the serialization changed, so a request whose headers
                            // were not touched carries no override.
                            if (!beforeStringRepr.equals(headersAsString)) {
                                onBeforeURLRequestMessage.setOverrideHeaders(headersAsString);
                            }
                            // A null URL, or one equal to the original, means no change. Any other
                            // value is stored as the request's new location.
                            final String newURL = params.getURL();
                            if (newURL != null && !url.equals(newURL)) {
                                onBeforeURLRequestMessage.setNewLocation(newURL);
                            }
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onBeforeURLRequest() method has thrown exception: ", e);
                        }
                    }
                }
            } else if (messageType == MessageType.OnBeforeSendHeaders) {
                // The same raw header string is parsed twice, into a regular view and an extended
                // view, and both views are handed to the delegate. Each view is serialized before
                // and after the callback, and a view that changed is written back as the override.
                OnBeforeSendHeadersMessage onBeforeSendHeadersMessage =
                        (OnBeforeSendHeadersMessage) message;
                if (onBeforeSendHeadersMessage.getBrowserContextId() == browserContextId) {
                    if (networkDelegate != null) {
                        try {
                            final String url = onBeforeSendHeadersMessage.getURL();
                            final String method = onBeforeSendHeadersMessage.getMethod();
                            final long requestId = onBeforeSendHeadersMessage.getRequestId();
                            final String originalHeaders = onBeforeSendHeadersMessage.getOriginalHeaders();
                            // Parse all needed headers
                            HttpHeadersImpl headersImpl = HttpHeadersImpl.buildFromString(originalHeaders);
                            HttpHeadersExImpl headersExImpl = HttpHeadersExImpl.buildFromString(originalHeaders);
                            // Both snapshots are taken before the params object is built, so they
                            // reflect the headers exactly as received.
                            String beforeStringReprRegHeaders = headersImpl.getStringRepresentation("\r\n");
                            String beforeStringReprExHeaders = headersExImpl.getStringRepresentation("\r\n");
                            BeforeSendHeadersParams params = new BeforeSendHeadersParams(requestId, url,
                                    method, headersImpl, headersExImpl);
                            networkDelegate.onBeforeSendHeaders(params);
                            String afterStringReprRegHeaders = headersImpl.getStringRepresentation("\r\n");
                            // Both comparisons write the same override field. If both views
                            // changed, the extended view's serialization written next is the one
                            // left in the message.
                            if (!beforeStringReprRegHeaders.equals(afterStringReprRegHeaders)) {
                                onBeforeSendHeadersMessage.setOverrideHeaders(afterStringReprRegHeaders);
                            }
                            String afterStringExRegHeaders = headersExImpl.getStringRepresentation("\r\n");
                            if (!beforeStringReprExHeaders.equals(afterStringExRegHeaders)) {
                                onBeforeSendHeadersMessage.setOverrideHeaders(afterStringExRegHeaders);
                            }
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onBeforeSendHeaders() method has thrown exception: ", e);
                        }
                    }
                }
            } else if (messageType == MessageType.OnSendHeaders) {
                // Notification only. Headers are parsed into both views for the delegate, but
                // nothing is compared or written back, so edits made here do not reach the
                // message.
                OnSendHeadersMessage onSendHeadersMessage =
                        (OnSendHeadersMessage) message;
                if (onSendHeadersMessage.getBrowserContextId() == browserContextId) {
                    if (networkDelegate != null) {
                        try {
                            final String url = onSendHeadersMessage.getURL();
                            final String method = onSendHeadersMessage.getMethod();
                            final String headers = onSendHeadersMessage.getHeaders();
                            final long requestId = onSendHeadersMessage.getRequestId();
                            HttpHeadersImpl headersImpl = HttpHeadersImpl.buildFromString(headers);
                            HttpHeadersExImpl headersExImpl = HttpHeadersExImpl.buildFromString(headers);
                            SendHeadersParams params = new SendHeadersParams(requestId, url,
                                    method, headersImpl, headersExImpl);
                            networkDelegate.onSendHeaders(params);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onSendHeaders() method has thrown exception: ", e);
                        }
                    }
                }
            } else if (messageType == MessageType.OnHeadersReceived) {
                // Response-side counterpart of the before-send-headers branch. Content length,
                // charset and MIME type are passed through, and the status line text, response
                // code and status text are wrapped in a StatusLine.
                final OnHeadersReceivedMessage onHeadersReceivedMessage =
                        (OnHeadersReceivedMessage) message;
                if (onHeadersReceivedMessage.getBrowserContextId() == browserContextId) {
                    if (networkDelegate != null) {
                        try {
                            final String url = onHeadersReceivedMessage.getURL();
                            final String method = onHeadersReceivedMessage.getMethod();
                            final long requestId = onHeadersReceivedMessage.getRequestId();
                            final int contentLength = onHeadersReceivedMessage.getContentLength();
                            final String charset = onHeadersReceivedMessage.getCharset();
                            final String mimeType = onHeadersReceivedMessage.getMimeType();
                            final int responseCode = onHeadersReceivedMessage.getResponseCode();
                            final String statusLine = onHeadersReceivedMessage.getStatusLine();
                            final String statusText = onHeadersReceivedMessage.getStatusText();
                            final String originalHeaders = onHeadersReceivedMessage.getOriginalHeaders();
                            // Parse all needed headers
                            HttpHeadersImpl headersImpl = HttpHeadersImpl.buildFromString(originalHeaders);
                            // The regular and extended views are each snapshotted right after
                            // parsing, before the delegate can touch them.
                            String beforeStringReprRegHeaders = headersImpl.getStringRepresentation("\r\n");
                            HttpHeadersExImpl headersExImpl = HttpHeadersExImpl.buildFromString(originalHeaders);
                            String beforeStringReprExHeaders = headersExImpl.getStringRepresentation("\r\n");
                            HeadersReceivedParams headersReceivedParams = new HeadersReceivedParams(requestId, url, method,
                                    contentLength, charset, mimeType, new StatusLine(statusLine, responseCode, statusText),
                                    headersImpl, headersExImpl);
                            networkDelegate.onHeadersReceived(headersReceivedParams);

                            String afterStringReprRegHeaders = headersImpl.getStringRepresentation("\r\n");
                            // Same scheme as for request headers. When both views changed, the
                            // extended serialization written second overwrites the regular one.
                            if (!beforeStringReprRegHeaders.equals(afterStringReprRegHeaders)) {
                                onHeadersReceivedMessage.setOverrideHeaders(afterStringReprRegHeaders);
                            }
                            String afterStringExRegHeaders = headersExImpl.getStringRepresentation("\r\n");
                            if (!beforeStringReprExHeaders.equals(afterStringExRegHeaders)) {
                                onHeadersReceivedMessage.setOverrideHeaders(afterStringExRegHeaders);
                            }
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onHeadersReceived() method has thrown exception: ", e);
                        }
                    }
                }
            } else if (messageType == MessageType.OnBeforeRedirect) {
                // Pure notification carrying the redirect's response code and target location. The
                // message is not modified.
                final OnBeforeRedirectMessage onBeforeRedirectMessage =
                        (OnBeforeRedirectMessage) message;
                if (onBeforeRedirectMessage.getBrowserContextId() == browserContextId) {
                    if (networkDelegate != null) {
                        try {
                            final String url = onBeforeRedirectMessage.getURL();
                            final String method = onBeforeRedirectMessage.getMethod();
                            final long requestId = onBeforeRedirectMessage.getRequestId();
                            final int responseCode = onBeforeRedirectMessage.getResponseCode();
                            final String newLocation = onBeforeRedirectMessage.getNewLocation();

                            BeforeRedirectParams params = new BeforeRedirectParams(requestId, url, method,
                                    responseCode, newLocation);

                            networkDelegate.onBeforeRedirect(params);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onBeforeRedirect() method has thrown exception: ", e);
                        }
                    }
                }
            } else if (messageType == MessageType.OnResponseStarted) {
                // Notification carrying the response code. Nothing is written back.
                final OnResponseStartedMessage onResponseStartedMessage =
                        (OnResponseStartedMessage) message;
                if (onResponseStartedMessage.getBrowserContextId() == browserContextId) {
                    if (networkDelegate != null) {
                        try {
                            final String url = onResponseStartedMessage.getURL();
                            final String method = onResponseStartedMessage.getMethod();
                            final long requestId = onResponseStartedMessage.getRequestId();
                            final int responseCode = onResponseStartedMessage.getResponseCode();

                            ResponseStartedParams params = new ResponseStartedParams(requestId, url, method,
                                    responseCode);
                            networkDelegate.onResponseStarted(params);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onResponseStarted() method has thrown exception: ", e);
                        }
                    }
                }
            } else if (messageType == MessageType.OnCompleted) {
                final OnCompletedMessage onCompletedMessage =
                        (OnCompletedMessage) message;
                if (onCompletedMessage.getBrowserContextId() == browserContextId) {
                    if (networkDelegate != null) {
                        try {
                            // The raw status and error code are mapped to enums. If either mapping
                            // throws, the exception is caught below and the delegate is not
                            // called.
                            final RequestStatus status = RequestStatus.valueOf(onCompletedMessage.getStatus());
                            final NetError error = NetError.valueOf(onCompletedMessage.getErrorCode());
                            // An error code that maps to NetError.UNKNOWN reaches the delegate as
                            // null. Any other value is passed through as it is.
                            final NetError errorCode = error == NetError.UNKNOWN ? null : error;
                            final String url = onCompletedMessage.getURL();
                            final String method = onCompletedMessage.getMethod();
                            final long requestId = onCompletedMessage.getRequestId();
                            final int responseCode = onCompletedMessage.getResponseCode();
                            RequestCompletedParams params = new RequestCompletedParams(requestId, url, method,
                                    responseCode, status, errorCode);

                            networkDelegate.onCompleted(params);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onCompleted() method has thrown exception: ", e);
                        }
                    }
                }
            } else if (messageType == MessageType.OnRequestDestroyed) {
                // Notification with only the request id, URL and method. The message is not
                // modified.
                final OnRequestDestroyedMessage onRequestDestroyedMessage =
                        (OnRequestDestroyedMessage) message;
                if (onRequestDestroyedMessage.getBrowserContextId() == browserContextId) {
                    if (networkDelegate != null) {
                        try {
                            final String url = onRequestDestroyedMessage.getURL();
                            final String method = onRequestDestroyedMessage.getMethod();
                            final long requestId = onRequestDestroyedMessage.getRequestId();
                            RequestParams params = new RequestParams(requestId, url, method);
                            networkDelegate.onDestroyed(params);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onCompleted() method has thrown exception: ", e);
                        }
                    }
                }
            } else if (messageType == MessageType.OnPACScriptError) {
                // Not tied to a request. Only the script's error text and line number are passed,
                // and the message is left as it is.
                final OnPACScriptErrorMessage onPACScriptErrorMessage =
                        (OnPACScriptErrorMessage) message;
                if (onPACScriptErrorMessage.getBrowserContextId() == browserContextId) {
                    if (networkDelegate != null) {
                        try {
                            String errorText = onPACScriptErrorMessage.getErrorText();
                            int lineNumber = onPACScriptErrorMessage.getLineNumber();
                            final PACScriptErrorParams params = new PACScriptErrorParams(lineNumber,
                                    errorText);
                            networkDelegate.onPACScriptError(params);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onPACScriptError() method has thrown exception: ", e);
                        }
                    }
                }
            } else if (messageType == MessageType.OnRunAuthDialog) {
                final OnRunAuthDialogMessage onRunAuthDialogMessage =
                        (OnRunAuthDialogMessage) message;

                if (onRunAuthDialogMessage.getBrowserContextId() == browserContextId) {
                    if (networkDelegate == null) {
                        // With no delegate the dialog is closed at once as cancelled (success false,
                        // empty credentials), and the branch returns without using the event queue.
                        mainChannel.send(new CloseAuthDialogMessage(
                                MessageUIDGenerator.generate(),
                                browserContextId, onRunAuthDialogMessage.getDialogID(), false, "",
                                ""));
                        return;
                    }

                    // With a delegate set, the callback runs later on the event-queue thread, so
                    // this branch returns at once. The dialog is closed only when the queued task
                    // sends CloseAuthDialogMessage. The task reads networkDelegate and mainChannel
                    // when it runs, not when it is posted.
                    eventQueue.invokeLater(new Runnable() {
                        private OnRunAuthDialogMessage message;

                        {
                            // Keeps the same message object the branch received, so the task can
                            // read the dialog fields and dialog id after onMessageReceived has
                            // returned.
                            this.message = onRunAuthDialogMessage;
                        }

                        @Override
                        public final void run() {
                            boolean canceled;
                            String username;
                            String password;
                            try {
                                String url = message.getURL();
                                String host = message.getHost();
                                boolean isProxy = message.isProxy();
                                String scheme = message.getScheme();
                                int port = message.getPort();
                                String realm = message.getRealm();

                                AuthRequiredParams params = new AuthRequiredParams(url, host, port,
                                        isProxy, scheme, realm);
                                // The delegate's return value is inverted into canceled. The
                                // credentials are whatever the delegate left on params. For
                                // example, if the delegate sets a user name and password and
                                // returns true, success true is sent with those two strings.
                                canceled = !networkDelegate.onAuthRequired(params);
                                username = params.getUsername();
                                password = params.getPassword();

                                // The success flag is !canceled, which is the delegate's own
                                // return value. The dialog id from the original message ties the
                                // reply to the right dialog.
                                mainChannel.send(new CloseAuthDialogMessage(MessageUIDGenerator.generate(),
                                        browserContextId, message.getDialogID(), !canceled, username, password));

                            } catch (Exception e) {
                                // A failing callback is answered the same way as having no
                                // delegate: cancelled, with empty credentials.
                                mainChannel.send(new CloseAuthDialogMessage(
                                        MessageUIDGenerator.generate(),
                                        browserContextId, message.getDialogID(), false, "",
                                        ""));
                                logger.log(Level.SEVERE,
                                        "The DialogHandler.onAuthRequired() method has thrown exception: ", e);
                            }
                        }
                    });
                }
            } else if (messageType == MessageType.OnCanGetCookies) {
                // Without a delegate the message is left untouched. The cookie string is parsed
                // before the try, so a parse failure is not logged here and leaves
                // onMessageReceived.
                final OnCanGetCookiesMessage onCanGetCookiesMessage =
                        (OnCanGetCookiesMessage) message;

                if (onCanGetCookiesMessage.getBrowserContextId() == browserContextId) {
                    if (networkDelegate == null) {
                        return;
                    }
                    final String url = onCanGetCookiesMessage.getURL();
                    final String cookiesStr = onCanGetCookiesMessage.getCookies();
                    final List<Cookie> cookies = CookieParser.parseCookiesString(cookiesStr);
                    try {
                        boolean allow = networkDelegate.onCanGetCookies(url, cookies);
                        // The delegate's answer is written straight into the message. If the
                        // callback throws, nothing is written and the message keeps the value it
                        // arrived with.
                        onCanGetCookiesMessage.setCanGetCookies(allow);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE,
                                "The DialogHandler.onCanGetCookies() method has thrown exception: ", e);
                    }
                }
            } else if (messageType == MessageType.OnCanSetCookies) {
                // Mirror of the get-cookies branch, applied to cookies being stored for the URL.
                // It follows the same rules for a missing delegate, parsing and exceptions.
                final OnCanSetCookiesMessage onCanSetCookiesMessage =
                        (OnCanSetCookiesMessage) message;
                if (onCanSetCookiesMessage.getBrowserContextId() == browserContextId) {
                    if (networkDelegate == null) {
                        return;
                    }
                    final String url = onCanSetCookiesMessage.getURL();
                    final String cookiesStr = onCanSetCookiesMessage.getCookies();
                    final List<Cookie> cookies = CookieParser.parseCookiesString(cookiesStr);
                    try {
                        boolean allow = networkDelegate.onCanSetCookies(url, cookies);
                        onCanSetCookiesMessage.setCanSetCookies(allow);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE,
                                "The DialogHandler.onCanSetCookies() method has thrown exception: ", e);
                    }
                }
            } else if (messageType == MessageType.OnShouldBeginRequest) {
                // The only branch that uses ResourceHandler. If no handler is set, the message is
                // left unchanged.
                final OnShouldBeginRequestMessage onShouldBeginRequestMessage =
                        (OnShouldBeginRequestMessage) message;
                if (onShouldBeginRequestMessage.getBrowserContextId() == browserContextId) {
                    if (resourceHandler == null) {
                        return;
                    }
                    final String url = onShouldBeginRequestMessage.getURL();
                    final String method = onShouldBeginRequestMessage.getMethod();
                    // The raw resource type is converted before the try, so a failing conversion
                    // is not caught by this branch.
                    final ResourceType resourceType = ResourceType.valueOf(onShouldBeginRequestMessage
                            .getResourceType());
                    try {
                        ResourceParams params = new ResourceParams(url, method, resourceType);
                        boolean startLoad = resourceHandler.canLoadResource(params);
                        // The handler's answer is inverted. For example, false from
                        // canLoadResource gives setCancel(true). When the handler throws, cancel
                        // is not set at all.
                        onShouldBeginRequestMessage.setCancel(!startLoad);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "The ResourceHandler.canLoadResource() " +
                                "method has thrown exception: ", e);
                    }
                }
            } else if (messageType == MessageType.OnBeforeSendProxyHeaders) {
                // The proxy details from the message (bypass, PAC use, scheme, host and port) are
                // wrapped into ProxyType and HostPortPair for the delegate.
                final OnBeforeSendProxyHeadersMessage onBeforeSendProxyHeadersMessage =
                        (OnBeforeSendProxyHeadersMessage) message;
                if (onBeforeSendProxyHeadersMessage.getBrowserContextId() == browserContextId) {
                    if (networkDelegate != null) {
                        try {
                            final String url = onBeforeSendProxyHeadersMessage.getURL();
                            final String method = onBeforeSendProxyHeadersMessage.getMethod();
                            final long requestId = onBeforeSendProxyHeadersMessage.getRequestId();
                            final String originalHeaders = onBeforeSendProxyHeadersMessage
                                    .getOriginalHeaders();
                            final boolean didProxyBypass = onBeforeSendProxyHeadersMessage.isDidProxyBypass();
                            final boolean didUsePacScript = onBeforeSendProxyHeadersMessage.isDidUsePacScript();
                            final String host = onBeforeSendProxyHeadersMessage.getHost();
                            final int port = onBeforeSendProxyHeadersMessage.getPort();
                            final ProxyType proxyType = ProxyType.from(onBeforeSendProxyHeadersMessage.getSchema());
                            final HostPortPair proxy = new HostPortPair(host, port);
                            // Parse all needed headers
                            HttpHeadersImpl headersImpl = HttpHeadersImpl.buildFromString(originalHeaders);
                            // Headers follow the same two-view snapshot scheme as the other header
                            // branches.
                            String beforeStringReprRegHeaders = headersImpl.getStringRepresentation("\r\n");
                            HttpHeadersExImpl headersExImpl = HttpHeadersExImpl.buildFromString(originalHeaders);
                            String beforeStringReprExHeaders = headersExImpl.getStringRepresentation("\r\n");
                            BeforeSendProxyHeadersParams beforeSendProxyHeadersParams = new BeforeSendProxyHeadersParams(requestId,
                                    url, method, headersImpl, headersExImpl, didProxyBypass, didUsePacScript, proxyType, proxy);
                            networkDelegate.onBeforeSendProxyHeaders(beforeSendProxyHeadersParams);

                            String afterStringReprRegHeaders = headersImpl.getStringRepresentation("\r\n");
                            // As in the other header branches, the extended serialization written
                            // second wins when both views changed.
                            if (!beforeStringReprRegHeaders.equals(afterStringReprRegHeaders)) {
                                onBeforeSendProxyHeadersMessage.setOverrideHeaders(afterStringReprRegHeaders);
                            }
                            String afterStringExRegHeaders = headersExImpl.getStringRepresentation("\r\n");
                            if (!beforeStringReprExHeaders.equals(afterStringExRegHeaders)) {
                                onBeforeSendProxyHeadersMessage.setOverrideHeaders(afterStringExRegHeaders);
                            }
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onBeforeSendProxyHeaders() method has thrown exception: ", e);
                        }
                    }
                }
            } else if (messageType == MessageType.OnVerifyCert) {
                // This branch does not compare browserContextId, so the verifier is consulted for
                // every OnVerifyCert message on the channel. With no verifier set, the message is
                // left unchanged.
                final OnVerifyCertMessage onVerifyCertMessage = (OnVerifyCertMessage) message;
                if (certificateVerifier != null) {
                    final String certData = onVerifyCertMessage.getCertData();
                    // The certificate and the flag set are built before the try, so a failure
                    // while parsing them is not caught by this branch.
                    final Certificate certificate = CertificateFactory.certificateFromString(certData);
                    final EnumSet<CertificateVerifyFlag> resultFlags = EnumSet.noneOf(CertificateVerifyFlag.class);
                    // The received bit mask is unpacked into an EnumSet with one flag per tested
                    // bit, and bits not tested here are dropped. For example, mask 0x0006 has bits
                    // 0x0002 and 0x0004 set, which gives DATE_INVALID and AUTHORITY_INVALID.
                    int mask = onVerifyCertMessage.getResultFlags();

                    if ((mask & 0x0001) != 0) {
                        resultFlags.add(CertificateVerifyFlag.COMMON_NAME_INVALID);
                    }
                    if ((mask & 0x0002) != 0) {
                        resultFlags.add(CertificateVerifyFlag.DATE_INVALID);
                    }
                    if ((mask & 0x0004) != 0) {
                        resultFlags.add(CertificateVerifyFlag.AUTHORITY_INVALID);
                    }
                    if ((mask & 0x0010) != 0) {
                        resultFlags.add(CertificateVerifyFlag.NO_REVOCATION_MECHANISM);
                    }
                    if ((mask & 0x0020) != 0) {
                        resultFlags.add(CertificateVerifyFlag.UNABLE_TO_CHECK_REVOCATION);
                    }
                    if ((mask & 0x0040) != 0) {
                        resultFlags.add(CertificateVerifyFlag.REVOKED);
                    }
                    if ((mask & 0x0080) != 0) {
                        resultFlags.add(CertificateVerifyFlag.INVALID);
                    }
                    if ((mask & 0x0100) != 0) {
                        resultFlags.add(CertificateVerifyFlag.WEAK_SIGNATURE_ALGORITHM);
                    }
                    if ((mask & 0x0400) != 0) {
                        resultFlags.add(CertificateVerifyFlag.NON_UNIQUE_NAME);
                    }
                    if ((mask & 0x0800) != 0) {
                        resultFlags.add(CertificateVerifyFlag.WEAK_KEY);
                    }
                    if ((mask & 0x2000) != 0) {
                        resultFlags.add(CertificateVerifyFlag.PINNED_KEY_MISSING);
                    }
                    if ((mask & 0x4000) != 0) {
                        resultFlags.add(CertificateVerifyFlag.NAME_CONSTRAINT_VIOLATION);
                    }
                    if ((mask & 0x8000) != 0) {
                        resultFlags.add(CertificateVerifyFlag.VALIDITY_TOO_LONG);
                    }
                    if ((mask & 0x10000) != 0) {
                        resultFlags.add(CertificateVerifyFlag.IS_EV);
                    }
                    if ((mask & 0x20000) != 0) {
                        resultFlags.add(CertificateVerifyFlag.REV_CHECKING_ENABLED);
                    }
                    if ((mask & 0x80000) != 0) {
                        resultFlags.add(CertificateVerifyFlag.SHA1_SIGNATURE_PRESENT);
                    }

                    // The host name and the decoded flags go to the verifier together with the
                    // parsed certificate.
                    final String hostName = onVerifyCertMessage.getHostName();
                    CertificateVerifyParams params = new CertificateVerifyParams(hostName,
                            certificate, resultFlags);
                    try {
                        // OK resets the message to result code 0 and no flags. INVALID sets code
                        // -207 together with 0x0080, the bit the decoding above reads as INVALID.
                        // Any other result, or an exception, leaves the received code and flags in
                        // place.
                        CertificateVerifyResult verifyResult = certificateVerifier.verify(params);
                        if (verifyResult == CertificateVerifyResult.INVALID) {
                            onVerifyCertMessage.setResultCode(-207);
                            onVerifyCertMessage.setResultFlags(0x0080);
                        } else if (verifyResult == CertificateVerifyResult.OK) {
                            onVerifyCertMessage.setResultCode(0);
                            onVerifyCertMessage.setResultFlags(0x0000);
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "The CertificateVerifier.verify() " +
                                "method has thrown exception: ", e);
                    }
                }
            } else if (messageType == MessageType.OnReceivedData) {
                // Hands the received bytes to the delegate together with the charset, MIME type
                // and request identity. Nothing is written back into the message.
                final OnDataReceivedMessage onDataReceivedMessage = (OnDataReceivedMessage) message;
                if (onDataReceivedMessage.getBrowserContextId() == browserContextId) {
                    if (networkDelegate != null) {
                        try {
                            final String url = onDataReceivedMessage.getURL();
                            final String method = onDataReceivedMessage.getMethod();
                            final String charset = onDataReceivedMessage.getCharset();
                            final String mimeType = onDataReceivedMessage.getMimeType();
                            final long requestId = onDataReceivedMessage.getRequestId();
                            final byte[] data = onDataReceivedMessage.getData();
                            // Fire event
                            DataReceivedParams params = new DataReceivedParams(requestId, url, method,
                                    charset, mimeType, data);
                            networkDelegate.onDataReceived(params);

                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onDataReceived() method has thrown exception: ", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the listener attached to whichever main channel is current and keeps the mainChannel
     * field pointing at it.
     */
    final class MainChannelObserver extends IPCChannelAdapter {
        @Override
        public final void onMainChannelAdded(Channel mainChannel) {
            // The listener is attached before the volatile field is published, so the new channel
            // already delivers messages to this service when other threads first read it.
            mainChannel.addChannelListener(channelListener);
            NetworkService.this.mainChannel = mainChannel;
        }

        @Override
        public final void onMainChannelRemoved(Channel mainChannel) {
            // After removal the field is null. From then on initialize() sends nothing until a
            // channel is added and initialize() or setNetworkDelegate runs again.
            mainChannel.removeChannelListener(channelListener);
            NetworkService.this.mainChannel = null;
        }
    }

}

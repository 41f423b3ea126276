package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;
import com.teamdev.jxbrowser.chromium.dom.internal.DOMContext;
import com.teamdev.jxbrowser.chromium.dom.internal.DOMFactory;
import com.teamdev.jxbrowser.chromium.dom.internal.Document;
import com.teamdev.jxbrowser.chromium.events.ConsoleEvent;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.DisposeEvent;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FrameLoadEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.LoadEvent;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.NetError;
import com.teamdev.jxbrowser.chromium.events.PrintJobEvent;
import com.teamdev.jxbrowser.chromium.events.PrintJobListener;
import com.teamdev.jxbrowser.chromium.events.ProvisionalLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.RenderEvent;
import com.teamdev.jxbrowser.chromium.events.RenderListener;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;
import com.teamdev.jxbrowser.chromium.events.ScriptContextListener;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.StatusEvent;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import com.teamdev.jxbrowser.chromium.events.TitleEvent;
import com.teamdev.jxbrowser.chromium.events.TitleListener;
import com.teamdev.jxbrowser.chromium.internal.CertificateFactory;
import com.teamdev.jxbrowser.chromium.internal.ChannelCacheStorage;
import com.teamdev.jxbrowser.chromium.internal.ChannelCookieStorage;
import com.teamdev.jxbrowser.chromium.internal.ChannelWebStorage;
import com.teamdev.jxbrowser.chromium.internal.DialogHandlerDelegate;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.EventQueue;
import com.teamdev.jxbrowser.chromium.internal.MediaStreamDeviceParser;
import com.teamdev.jxbrowser.chromium.internal.MutableDownloadItem;
import com.teamdev.jxbrowser.chromium.internal.PluginInfoParser;
import com.teamdev.jxbrowser.chromium.internal.PluginManagerImpl;
import com.teamdev.jxbrowser.chromium.internal.ProxyParams;
import com.teamdev.jxbrowser.chromium.internal.SearchCompleteCallback;
import com.teamdev.jxbrowser.chromium.internal.SearchRequestIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.SharedMemoryLibrary;
import com.teamdev.jxbrowser.chromium.internal.WebStorageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPCException;
import com.teamdev.jxbrowser.chromium.internal.ipc.LatchUtil;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCChannelAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.AddWordToDictionaryMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.AllowCertificateErrorMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.BeforeDisposeBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CanGoBackMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CanGoForwardMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CanGoToOffsetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DisposeBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DownloadTargetDeterminedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ExecuteCommandMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ExecuteJavaScriptMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FindTextMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FrameSetBoundsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetCurrentEntryIndexMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetDocumentMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetEntryCountMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetEntryMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetFramesIdsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetHTMLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetNodeAtPointMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetRemoteDebuggingURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetSelectedHTMLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetSelectedTextMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetTitleMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetWebPreferencesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetZoomLevelMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GoBackMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GoForwardMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GoToIndexMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GoToOffsetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.IsAudioMutedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.IsAudioPlayingMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.IsCommandEnabledMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.IsFrameExistsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.IsLoadingMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.LoadDataMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.LoadURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnAddNewContentsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnAllowCertificateErrorMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeDownloadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnConsoleMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidCommitProvisionalLoadForFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidCreateScriptContextMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidFailLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidFailProvisionalLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidFinishLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidRemoveScriptContextMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidStartProvisionalLoadForFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDocumentLoadedInFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnGetDefaultMediaStreamDeviceMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHandleLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnPrintingDoneMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRenderViewGoneMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRequestPluginStateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRequestPrintSettingsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunFileChooserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunJavaScriptDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnSearchCompleteMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnSelectClientCertificateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShouldCreateWebContentsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShowColorDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShowContextMenuMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnStatusChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTitleChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnToggleFullscreenModeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.PageZoom;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.PingMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.PrintMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ReloadIgnoringCacheMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ReloadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RemoveEntryAtIndexMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ReplaceMisspelledWordMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SaveWebPageMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetAudioMutedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetBoundsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetZoomLevelMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetZoomMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.StopFindingMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.StopMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.UpdateWebPreferencesMessage;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

/**
 * Represents the web browser which is a container for web content such as HTML
 * documents.
 */
public class Browser {

    static final Logger logger = LoggerProvider.getBrowserLogger();

    /**
     * Used as the {@code frameId} parameter to define the main frame of the
     * browser window.
     */
    public static final int MAIN_FRAME_ID = -1;

    /**
     * Used as the {@code frameId} parameter to define the currently focused
     * frame.
     */
    public static final int FOCUSED_FRAME_ID = -2;

    /* The channel of the render process of this browser; null while it isn't available. */
    private Channel renderChannel;

    /* The event queue that is used to invoke all browser event listeners methods. */
    final EventQueue eventQueue;

    private final Channel browserChannel;

    private final BrowserType type;

    /* Provides access to browser cache data. */
    private final CacheStorage cacheStorage;

    /* Provides access to browser cookies. */
    private final CookieStorage cookieStorage;

    private final BrowserContext browserContext;

    private final PluginManagerImpl pluginManager;

    private final List<LoadListener> loadListeners;

    private final List<TitleListener> titleListeners;

    private final List<RenderListener> renderListeners;

    private final List<StatusListener> statusListeners;

    private final JSContextRegistry jsContexts;

    private final List<ConsoleListener> consoleListeners;

    private final DialogHandlerDelegate dialogHandlerDelegate;

    private final MediaStreamDeviceManager mediaStreamDeviceManager;

    private final List<DisposeListener<Browser>> disposeListeners;

    private final List<ScriptContextListener> scriptContextListeners;

    final Map<Integer, PrintJob> printJobs;

    private final Map<Integer, SearchCompleteCallback> searchCallbacks;

    private LoadHandler loadHandler;

    private PopupHandler popupHandler;

    PrintHandler printHandler;

    private DownloadHandler downloadHandler;

    private FullScreenHandler fullScreenHandler;

    /* Used to hold a browser container that is used to insert a new page into, in the case
       when a popup window has been created */
    private PopupContainer popupContainer;

    private ContextMenuHandler contextMenuHandler;

    private final ChannelListener browserMessageListener;

    private final ChannelListener renderMessageListener;

    private final IPCChannelListener ipcChannelListener;

    /**
     * Creates an instance of the browser using the default {@code browser
     * context} and browser type.
     */
    public Browser() {
        this(BrowserContext.defaultContext());
    }

    /**
     * Creates an instance of {@code Browser} using the default {@code browser
     * type} and custom {@code browser context}.
     *
     * @param context - the custom {@code browser context} for the
     *                {@code browser}.
     */
    public Browser(BrowserContext context) {
        this(BrowserType.getDefault(), context);
    }

    /**
     * Creates an instance of {@code Browser} using the default
     * {@code browser context} and custom {@code browser type}.
     *
     * @param type - the custom {@code browser type} for the {@code browser}.
     */
    public Browser(BrowserType type) {
        this(type, BrowserContext.defaultContext());
    }

    /**
     * Creates an instance of {@code Browser} using the custom
     * {@code browser type} and custom {@code browser context}.
     *
     * @param type           - the custom {@code browser type} for the
     *                       {@code browser}.
     * @param browserContext - the custom {@code browser context} for the
     *                       {@code browser}.
     */
    public Browser(BrowserType type, BrowserContext browserContext) {
        this(type, browserContext, null);
    }

    /**
     * @param browserChannel - an existing browser channel, used when a popup
     *                       browser is created; {@code null} to create a new
     *                       browser channel.
     */
    private Browser(BrowserType type, BrowserContext browserContext, Channel browserChannel) {
        // A null context is rejected before anything is started, so no IPC or channel is touched
        // for an invalid call.
        if (browserContext == null) {
            throw new IllegalArgumentException("The browserContext cannot be null.");
        }

        this.type = type;
        this.browserContext = browserContext;

        // Boolean.getBoolean reads the JVM system property, so external IPC is on only when the VM
        // is started with -Djxbrowser.ipc.external=true.
        boolean externalIpc = Boolean.getBoolean("jxbrowser.ipc.external");
        boolean heavyweight = type == BrowserType.HEAVYWEIGHT;
        // On Mac OS X the external IPC mode isn't compatible with the HEAVYWEIGHT browser type.
        if (Environment.isMac() && externalIpc && heavyweight) {
            throw new IllegalArgumentException(
                    "The 'jxbrowser.ipc.external' VM parameter is used. " +
                            "The HEAVYWEIGHT browser type isn't compatible with the VM parameter on Mac OS X. " +
                            "Use the LIGHTWEIGHT browser type instead.");
        }

        // The IPC layer must be running before a browser channel can be created or looked up
        // below.
        browserContext.getIpc().start();

        // A null channel means a brand new browser; a non-null one means a popup whose native side
        // already exists and only needs a Java wrapper.
        boolean create = browserChannel == null;

        this.browserChannel = create ? createBrowserChannel(browserContext, type) : browserChannel;

        renderMessageListener = new ScriptChannelListener();

        // A new browser has no render process yet, so renderChannel stays null until
        // RenderChannelAdapter sees a matching render channel. A popup may already have one, so it
        // is looked up at once (and listened to below, once the fields its messages need are set).
        renderChannel = create ? null : browserContext.getIpc().findRenderChannel(this.browserChannel);

        browserContext.getNetworkService().initialize();

        // Filled by the caller's thread and emptied by the IPC thread.
        printJobs = new ConcurrentHashMap<Integer, PrintJob>();
        searchCallbacks = new ConcurrentHashMap<Integer, SearchCompleteCallback>();
        jsContexts = new JSContextRegistry();
        // Every listener callback below is posted to this single queue, so listeners run one at a
        // time and off the IPC thread that delivered the message.
        eventQueue = EventQueue.createFixedEventQueue("Browser Events Thread");

        // Copy-on-write lists let listeners be added or removed from inside a callback while
        // another thread iterates them, with no ConcurrentModificationException.
        titleListeners = new CopyOnWriteArrayList<TitleListener>();
        loadListeners = new CopyOnWriteArrayList<LoadListener>();
        renderListeners = new CopyOnWriteArrayList<RenderListener>();
        disposeListeners = new CopyOnWriteArrayList<DisposeListener<Browser>>();
        consoleListeners = new CopyOnWriteArrayList<ConsoleListener>();
        statusListeners = new CopyOnWriteArrayList<StatusListener>();
        scriptContextListeners = new CopyOnWriteArrayList<ScriptContextListener>();

        dialogHandlerDelegate = new DialogHandlerDelegate();
        mediaStreamDeviceManager = new MediaStreamDeviceManager(this.browserChannel);

        cookieStorage = new ChannelCookieStorage(this.browserChannel);
        cacheStorage = new ChannelCacheStorage(this.browserChannel, eventQueue);
        pluginManager = new PluginManagerImpl(this.browserChannel);

        browserMessageListener = new BrowserMessageListener();
        // The message listener is attached only after every field it reads has been assigned, so
        // an early message cannot see a half-built browser.
        this.browserChannel.addChannelListener(browserMessageListener);
        if (renderChannel != null) {
            renderChannel.addChannelListener(renderMessageListener);
        }

        ipcChannelListener = new RenderChannelAdapter();

        // From here on, any render channel whose browser id matches this browser becomes
        // renderChannel, including one that replaces a crashed render process.
        browserContext.getIpc().addIPCChannelListener(ipcChannelListener);

        // Only a newly created browser loads about:blank, and it blocks until the load finishes. A
        // popup already has content on its way from the opener.
        if (create) {
            loadAboutBlank();
        }
    }

    /**
     * Returns the type of the browser. The possible values are
     * {@link BrowserType#HEAVYWEIGHT} and {@link BrowserType#LIGHTWEIGHT}.
     *
     * @return the type of the current browser
     */
    public BrowserType getType() {
        return type;
    }

    /**
     * Returns the {@link Channel} that is responsible for interaction with the particular Browser.
     */
    private Channel getChannel() {
        return browserChannel;
    }

    /**
     * Returns the {@link IPC} object associated with this Browser.
     */
    private IPC getIPC() {
        return browserContext.getIpc();
    }

    /**
     * Send a message, don't wait for the result.
     */
    void send(Message message) {
        browserChannel.send(message);
    }

    /**
     * Send a message, wait for the result.
     */
    private <M extends Message> M post(M message) {
        return browserChannel.post(message);
    }

    /**
     * Applies a new size to the native view. The message used depends on the browser type, and
     * only LIGHTWEIGHT and HEAVYWEIGHT send anything.
     */
    public void setSize(int w, int h) {
        // Zero is allowed for both sides, so a browser can be collapsed to an empty rectangle.
        if (w < 0) {
            throw new IllegalArgumentException("Width cannot be negative");
        }
        if (h < 0) {
            throw new IllegalArgumentException("Height cannot be negative");
        }

        if (getType() == BrowserType.LIGHTWEIGHT) {
            // For a lightweight browser the Rectangle(w, h) constructor places the origin at (0,
            // 0).
            send(new SetBoundsMessage(MessageUIDGenerator.generate(), new Rectangle(w, h)));
        }
        if (getType() == BrowserType.HEAVYWEIGHT) {
            // For a heavyweight browser the frame is set to (0, 0, w, h), giving the same origin
            // as the lightweight case.
            send(new FrameSetBoundsMessage(MessageUIDGenerator.generate(), 0, 0, w, h));
        }
    }

    /**
     * Loads the 'about:blank' web page into the Browser in synchronous mode, i.e. blocks the calling thread until the web page is loaded
     * or throws an exception if the page was not loaded in time.
     */
    private void loadAboutBlank() {
        final CountDownLatch latch = new CountDownLatch(1);

        LoadAdapter loadAdapter = new LoadAdapter() {
            @Override
            public void onFinishLoadingFrame(FinishLoadingEvent event) {
                // Only the main frame counts. A subframe finishing first must not release the
                // wait.
                if (event.isMainFrame()) {
                    latch.countDown();
                }
            }
        };
        // The listener is registered before the load is sent. Added afterwards, a fast load could
        // finish first and the latch would never be counted down.
        addLoadListener(loadAdapter);
        loadURL("about:blank");

        try {
            // On Mac OS X, on the JavaFX application thread, pending native tasks are run while waiting.
            if (Environment.isMac() && Environment.isJavaFX() && Platform.isFxApplicationThread()) {
                // This spin has no timeout of its own. It returns only when the main frame
                // finishes loading, because the latch is counted down by native work that this
                // loop keeps running.
                while (latch.getCount() != 0) {
                    SharedMemoryLibrary.getInstance().runPendingTasks();
                }
            }
            // If the latch is already at zero this returns at once. Otherwise LatchUtil.await
            // throws the given BrowserException once its wait runs out.
            LatchUtil.await(latch, new BrowserException("Failed to load 'about:blank' web page within 120 seconds."));
        } finally {
            // The temporary listener is removed even on timeout, so it is not left firing on later
            // loads.
            removeLoadListener(loadAdapter);
        }
    }

    /**
     * Asks the IPC main process to create a native browser and blocks until the matching Browser
     * channel is reported. The channel id is made up here, so the reply can be told apart from
     * other browsers being created at the same time.
     */
    private static Channel createBrowserChannel(BrowserContext context, BrowserType type) {
        ProxyParams proxyParams = ProxyParams.from(context.getProxyConfig());

        final int channelId = ChannelIDGenerator.generate();

        final CountDownLatch latch = new CountDownLatch(1);

        IPCChannelAdapter adapter = new IPCChannelAdapter() {
            @Override
            public void onChannelAdded(Channel channel) {
                boolean browserType = channel.getType() == ChannelType.Browser;
                // Both the type and the id must match. A render channel that shares the id value
                // must not release the latch.
                if (browserType && channel.getChannelId() == channelId) {
                    latch.countDown();
                }
            }
        };
        final IPC ipc = context.getIpc();
        // The adapter is added before CreateBrowserMessage is sent, so the channel-added notice
        // cannot arrive before anyone is listening.
        ipc.addIPCChannelListener(adapter);
        ipc.send(new CreateBrowserMessage(MessageUIDGenerator.generate(), channelId,
                context.getIdentifier(),
                context.getCacheDir(),
                context.getMemoryDir(),
                context.getDataDir(),
                context.getAcceptLanguage(),
                proxyParams.getProxyType(),
                proxyParams.getProxyRules(),
                proxyParams.getProxyBypassRules(),
                proxyParams.getProxyAutoConfigURL(),
                context.getZoomService().getDefaultZoomLevel(),
                type == BrowserType.LIGHTWEIGHT));
        try {
            // On Mac OS X, on the JavaFX application thread, pending native tasks are run while waiting.
            if (Environment.isMac() && Environment.isJavaFX() && Platform.isFxApplicationThread()) {
                // On the JavaFX thread on Mac, native tasks are pumped by hand until the channel
                // appears, as in loadAboutBlank.
                while (latch.getCount() != 0) {
                    SharedMemoryLibrary.getInstance().runPendingTasks();
                }
            }
            LatchUtil.await(latch, new IPCException("Failed to get Browser browserChannel " + channelId));
        } finally {
            ipc.removeIPCChannelListener(adapter);
        }
        // The channel is looked up again after the wait, because the adapter only counts down and
        // keeps no reference to it. A null here means the channel went away before it could be
        // fetched.
        Channel browserChannel = ipc.getChannel(channelId, ChannelType.Browser);

        if (browserChannel == null) {
            throw new IPCException("Failed to get Browser browserChannel " + channelId);
        }
        return browserChannel;

    }

    /**
     * Adds a {@link TitleListener}.
     */
    public void addTitleListener(TitleListener listener) {
        // The contains check makes adding the same listener twice a no-op, so it is notified once
        // per event. The other add methods follow the same rule.
        if (!titleListeners.contains(listener)) {
            titleListeners.add(listener);
        }
    }

    /**
     * Removes a {@link TitleListener}.
     */
    public void removeTitleListener(TitleListener listener) {
        titleListeners.remove(listener);
    }

    /**
     * Returns the list of {@link TitleListener} objects that were added to
     * browser.
     */
    public List<TitleListener> getTitleListeners() {
        // Returns a snapshot. Changing the returned list does not change which listeners are
        // registered.
        return new ArrayList<TitleListener>(titleListeners);
    }

    /**
     * Adds a {@link StatusListener}.
     */
    public void addStatusListener(StatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    /**
     * Removes a {@link StatusListener}.
     */
    public void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    /**
     * Returns the list of {@link StatusListener} objects that were added to
     * browser.
     */
    public List<StatusListener> getStatusListeners() {
        return new ArrayList<StatusListener>(statusListeners);
    }

    /**
     * Adds a {@link LoadListener}.
     */
    public void addLoadListener(LoadListener listener) {
        if (!loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
    }

    /**
     * Removes a {@link LoadListener}.
     */
    public void removeLoadListener(LoadListener listener) {
        loadListeners.remove(listener);
    }

    /**
     * Returns the list of {@link LoadListener} objects that were added to
     * browser.
     */
    public List<LoadListener> getLoadListeners() {
        // The message listener iterates over this copy, so a listener removed while events are
        // being dispatched can still get events that were queued before the removal.
        return new ArrayList<LoadListener>(loadListeners);
    }

    /**
     * Adds a {@link ScriptContextListener}.
     */
    public void addScriptContextListener(ScriptContextListener listener) {
        if (!scriptContextListeners.contains(listener)) {
            scriptContextListeners.add(listener);
        }
    }

    /**
     * Removes a {@link ScriptContextListener}.
     */
    public void removeScriptContextListener(ScriptContextListener listener) {
        scriptContextListeners.remove(listener);
    }

    /**
     * Returns the list of {@link ScriptContextListener} objects that were added
     * to browser.
     */
    public List<ScriptContextListener> getScriptContextListeners() {
        return new ArrayList<ScriptContextListener>(scriptContextListeners);
    }

    /**
     * Adds a {@link RenderListener}.
     */
    public void addRenderListener(RenderListener listener) {
        if (!renderListeners.contains(listener)) {
            renderListeners.add(listener);
        }
    }

    /**
     * Removes a {@link RenderListener}.
     */
    public void removeRenderListener(RenderListener listener) {
        renderListeners.remove(listener);
    }

    /**
     * Returns the list of {@link RenderListener} objects that were added to
     * browser.
     */
    public List<RenderListener> getRenderListeners() {
        return new ArrayList<RenderListener>(renderListeners);
    }

    /**
     * Adds a {@link ConsoleListener}.
     */
    public void addConsoleListener(ConsoleListener listener) {
        if (!consoleListeners.contains(listener)) {
            consoleListeners.add(listener);
        }
    }

    /**
     * Removes a {@link ConsoleListener}.
     */
    public void removeConsoleListener(ConsoleListener listener) {
        consoleListeners.remove(listener);
    }

    /**
     * Returns the list of {@link ConsoleListener} objects that were added to
     * browser.
     */
    public List<ConsoleListener> getConsoleListeners() {
        return new ArrayList<ConsoleListener>(consoleListeners);
    }

    /**
     * Sets a FullScreenHandler.
     *
     * @param handler - the object that implements the FullScreenHandler
     */
    public void setFullScreenHandler(FullScreenHandler handler) {
        this.fullScreenHandler = handler;
    }

    /**
     * Returns a FullScreenHandler that was set to this Browser.
     */
    public FullScreenHandler getFullScreenHandler() {
        return fullScreenHandler;
    }

    /**
     * Sets a PopupHandler.
     *
     * @param handler - the object that implements the PopupHandler
     */
    public void setPopupHandler(PopupHandler handler) {
        this.popupHandler = handler;
    }

    /**
     * Returns a PopupHandler that was set to this Browser.
     */
    public PopupHandler getPopupHandler() {
        return popupHandler;
    }

    /**
     * Sets a ContextMenuHandler.
     *
     * @param handler - the object that implements ContextMenuHandler.
     */
    public void setContextMenuHandler(ContextMenuHandler handler) {
        this.contextMenuHandler = handler;
    }

    /**
     * Returns a ContextMenuHandler that was set to this Browser.
     */
    public ContextMenuHandler getContextMenuHandler() {
        return contextMenuHandler;
    }

    /**
     * Sets a DownloadHandler.
     *
     * @param handler - the object that implements the DownloadHandler
     */
    public void setDownloadHandler(DownloadHandler handler) {
        this.downloadHandler = handler;
    }

    /**
     * Returns a DownloadHandler that was set to this Browser.
     */
    public DownloadHandler getDownloadHandler() {
        return downloadHandler;
    }

    /**
     * Sets a DialogHandler.
     *
     * @param handler - the object that implements the DialogHandler
     */
    public void setDialogHandler(DialogHandler handler) {
        // The handler is kept by the delegate, which is the object that later answers dialog, file
        // chooser, color and certificate messages.
        dialogHandlerDelegate.setDialogHandler(handler);
    }

    /**
     * Returns a DialogHandler that was set to this Browser.
     */
    public DialogHandler getDialogHandler() {
        return dialogHandlerDelegate.getDialogHandler();
    }

    public CookieStorage getCookieStorage() {
        return cookieStorage;
    }

    /**
     * Returns the current browser cache storage.
     */
    public CacheStorage getCacheStorage() {
        return cacheStorage;
    }

    /**
     * Returns the true value if command can be executed.
     *
     * @param command - the editor command
     * @return the {@code true} value if an editor command can be executed,
     * otherwise returns {@code false}
     */
    public synchronized boolean isCommandEnabled(EditorCommand command) {
        if (command == null) {
            throw new IllegalArgumentException("The command parameter cannot be null.");
        }
        // renderChannel is read under the browser monitor, the same lock RenderChannelAdapter
        // takes when it swaps the channel.
        if (renderChannel != null) {
            final IsCommandEnabledMessage message =
                    renderChannel.post(new IsCommandEnabledMessage(MessageUIDGenerator.generate(),
                            command.getCommandText()));
            return message.getResult();
        }
        return false;
    }

    /**
     * Executes the editor command for the focused frame of this browser.
     *
     * @param command - the editor command
     * @return {@code true} if the command was executed successfully, otherwise
     * {@code false} will be returned.
     */
    public synchronized boolean executeCommand(EditorCommand command) {
        return executeCommand(FOCUSED_FRAME_ID, command);
    }

    /**
     * Executes the editor command for the given frame.
     *
     * @param command - the editor command
     * @param frameId - the DOM frame identifier
     * @return {@code true} if the command was executed successfully, otherwise
     * {@code false} will be returned.
     */
    public synchronized boolean executeCommand(long frameId, EditorCommand command) {
        return executeCommand(frameId, command, null);
    }

    /**
     * Executes the editor command with value for the focused frame of this
     * browser.
     *
     * @param command - the editor command
     * @param value   - the editor command value
     * @return {@code true} if the command was executed successfully, otherwise
     * {@code false} will be returned.
     */
    public synchronized boolean executeCommand(EditorCommand command, String value) {
        return executeCommand(FOCUSED_FRAME_ID, command, value);
    }

    /**
     * Executes the editor command with value for the given frame.
     *
     * @param command - the editor command
     * @param value   - the editor command value
     * @param frameId - the DOM frame identifier
     * @return {@code true} if the command was executed successfully, otherwise
     * {@code false} will be returned.
     */
    public synchronized boolean executeCommand(long frameId, EditorCommand command, String value) {
        if (command == null) {
            throw new IllegalArgumentException("The command parameter cannot be null.");
        }
        // Any id other than MAIN_FRAME_ID or FOCUSED_FRAME_ID is checked with the render side
        // first, and an unknown id throws before the command is sent.
        checkFrameId(frameId);
        if (renderChannel != null) {
            ExecuteCommandMessage message = new ExecuteCommandMessage(MessageUIDGenerator.generate(), frameId,
                    command.getCommandText(), value);
            message = renderChannel.post(message);
            return message.getResult();
        }
        return false;
    }

    /**
     * Sets a LoadHandler.
     *
     * @param handler - the object that implements the LoadHandler
     */
    public void setLoadHandler(LoadHandler handler) {
        this.loadHandler = handler;
    }

    /**
     * Returns a LoadHandler that was set to this Browser.
     */
    public LoadHandler getLoadHandler() {
        return loadHandler;
    }

    /**
     * Gets remote debugging url for the corresponding chrome browser.
     *
     * @return the remote debugging url
     */
    public synchronized String getRemoteDebuggingURL() {
        return this.post(new GetRemoteDebuggingURLMessage(MessageUIDGenerator.generate())).getRemoteDebuggingURL();
    }

    /**
     * Returns the list of the identifiers for all sub-frames for the main
     * frame of a browser.
     *
     * @return - returns a list with frame identifiers
     */
    public synchronized List<Long> getFramesIds() {
        return getFramesIds(MAIN_FRAME_ID);
    }

    /**
     * Returns the list of identifiers for all sub-frames by the given frame
     * ID.
     *
     * @param frameId - the parent DOM frame ID
     * @return returns a list with frame identifiers
     */
    public synchronized List<Long> getFramesIds(long frameId) {
        if (renderChannel != null) {
            GetFramesIdsMessage message = renderChannel.post(new GetFramesIdsMessage(
                    MessageUIDGenerator.generate(), frameId));
            List<Long> list = new ArrayList<Long>();
            StringTokenizer tokenizer = new StringTokenizer(message.getIds(), "|");
            while (tokenizer.hasMoreTokens()) {
                // Long.parseLong throws NumberFormatException for any token that is not a decimal
                // long.
                list.add(Long.parseLong(tokenizer.nextToken()));
            }
            return list;
        }
        // Without a render channel the result is an empty list, not null.
        return new ArrayList<Long>();
    }

    /**
     * Finds text on the current page.
     *
     * @param params - the text find options
     * @return the SearchResult object that contains a total number of found
     * matches and an ordinal number of a selected match
     */
    public synchronized SearchResult findText(SearchParams params) {
        if (params == null) {
            throw new IllegalArgumentException("The params parameter cannot be null.");
        }
        // The request id, not the message UID, is the key the reply carries back to the waiting
        // callback.
        int requestId = SearchRequestIDGenerator.generate();
        FindTextMessage message = new FindTextMessage(MessageUIDGenerator.generate(), requestId,
                params.getSearchText(),
                params.isForward(), params
                .isMatchCase(), false
        );

        final AtomicReference<SearchResult> result = new AtomicReference<SearchResult>();
        final CountDownLatch latch = new CountDownLatch(1);
        SearchCompleteCallback callback = new SearchCompleteCallback() {
            @Override
            public void searchComplete(SearchResult searchResult) {
                result.set(searchResult);
                latch.countDown();
            }
        };
        // The callback is stored before the message is sent. Otherwise a fast reply would find no
        // entry in searchCallbacks and be dropped.
        searchCallbacks.put(requestId, callback);
        send(message);
        // On timeout the callback stays in searchCallbacks. A late reply is still removed and
        // delivered, but nobody is waiting for it.
        LatchUtil.await(latch, new IPCException("Response was not received."));

        // This can be null only if the reply carried no result, because the latch is counted down
        // right after the value is set.
        return result.get();
    }

    /**
     * Stops finding text on the current page.
     *
     * @param action - the value of the {@code StopFindAction} enum
     */
    public synchronized void stopFindingText(StopFindAction action) {
        if (action == null) {
            throw new IllegalArgumentException("The action parameter cannot be null.");
        }
        send(new StopFindingMessage(MessageUIDGenerator.generate(), action.getValue()));
    }

    /**
     * Gets the current selected text for the focused frame of a browser.
     *
     * @return a string that represents the currently selected text
     */
    public synchronized String getSelectedText() {
        return getSelectedText(FOCUSED_FRAME_ID);
    }

    /**
     * Gets the current selected text for specified frame by ID.
     *
     * @param frameId - the DOM frame identifier
     * @return a string that represents the currently selected text.
     */
    public synchronized String getSelectedText(long frameId) {
        checkFrameId(frameId);
        if (renderChannel != null) {
            // The empty string is only an out-field placeholder. The reply carries the selection.
            final GetSelectedTextMessage message = renderChannel.post(new GetSelectedTextMessage(MessageUIDGenerator.generate(), frameId, ""));
            return message.getSelectedText();
        }
        // With no render channel, an empty string comes back instead of null.
        return "";
    }

    /**
     * Gets the current selected HTML text for the focused frame of a browser.
     *
     * @return the currently selected HTML text
     */
    public synchronized String getSelectedHTML() {
        return getSelectedHTML(FOCUSED_FRAME_ID);
    }

    /**
     * Gets the current selected HTML text for specified frame by ID.
     *
     * @param frameId - the DOM frame identifier
     * @return the currently selected HTML text
     */
    public synchronized String getSelectedHTML(long frameId) {
        checkFrameId(frameId);
        if (renderChannel != null) {
            GetSelectedHTMLMessage message = new GetSelectedHTMLMessage(MessageUIDGenerator.generate(), frameId, "");
            message = renderChannel.post(message);
            return message.getSelectedHTML();
        }
        return "";
    }

    /**
     * Returns the plugin manager which provides access to plugins that are available for current browser.
     *
     * @return the plugin manager
     */
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Returns the media stream device manager of this browser.
     *
     * @return the media stream device manager.
     */
    public MediaStreamDeviceManager getMediaStreamDeviceManager() {
        return mediaStreamDeviceManager;
    }

    /**
     * Sets a PrintHandler to be used for printing.
     *
     * @param handler - the object that implements the PrintHandler
     */
    public void setPrintHandler(PrintHandler handler) {
        this.printHandler = handler;
    }

    /**
     * Returns a PrintHandler that was set to the Browser.
     */
    public PrintHandler getPrintHandler() {
        return printHandler;
    }

    /**
     * Prints the main frame.
     */
    public synchronized void print() {
        print(MAIN_FRAME_ID);
    }

    /**
     * Prints the frame with the given identifier.
     *
     * @param frameId - the frame identifier
     */
    public synchronized void print(long frameId) {
        // The frame is checked even though the print request is sent without waiting for a reply.
        checkFrameId(frameId);
        // With no render channel the call does nothing, and no error is reported.
        if (renderChannel != null) {
            renderChannel.send(new PrintMessage(MessageUIDGenerator.generate(), frameId));
        }
    }

    /**
     * Sets the preferences for the current browser.
     *
     * @param preferences  - the browser preferences
     * @throws IllegalArgumentException if the preferences parameter is null
     */
    public synchronized void setPreferences(final BrowserPreferences preferences) {
        if (preferences == null) {
            throw new IllegalArgumentException("Preferences cannot be null.");
        }
        send(new UpdateWebPreferencesMessage(MessageUIDGenerator.generate(), preferences));
    }

    /**
     * Gets the current browser preferences.
     *
     * @return the current browser preferences
     */
    public synchronized BrowserPreferences getPreferences() {
        return post(new GetWebPreferencesMessage(MessageUIDGenerator.generate())).getPreferences();
    }

    /**
     * Saves the current web page to the given file and directory.
     *
     * @param filePath - a target file where web page will be saved.
     * @param dirPath  - a target directory
     * @param saveType - saving options
     * @return {@code true} if web page was saved successfully.
     * @throws IllegalArgumentException if a path is empty or null or the save type is null
     */
    public synchronized boolean saveWebPage(final String filePath, final String dirPath, final SavePageType saveType) {
        if (filePath == null || filePath.isEmpty()) {
            throw new IllegalArgumentException("The filePath parameter cannot be empty or null.");
        }
        if (dirPath == null || dirPath.isEmpty()) {
            throw new IllegalArgumentException("The dirPath parameter cannot be empty or null.");
        }
        if (saveType == null) {
            throw new IllegalArgumentException("The saveType parameter cannot be null.");
        }
        final SaveWebPageMessage message = new SaveWebPageMessage(MessageUIDGenerator.generate(),
                filePath, dirPath, saveType.getValue());
        return post(message).getResult();
    }

    /**
     * Returns the context associated with the current Browser.
     *
     * @return the context associated with the current Browser.
     * @see BrowserContext
     */
    public BrowserContext getContext() {
        return browserContext;
    }

    /**
     * Gets the DOM document of the main frame.
     *
     * @return the DOM document of the main frame or {@code null} if it isn't available
     */
    public synchronized DOMDocument getDocument() {
        return getDocument(MAIN_FRAME_ID);
    }

    /**
     * Gets the DOM document of the frame with the given frame identifier.
     *
     * @param frameId - the frame identifier
     * @return The DOM document of the frame or {@code null} if it isn't available
     */
    public synchronized DOMDocument getDocument(final long frameId) {
        checkFrameId(frameId);
        if (renderChannel != null) {
            GetDocumentMessage message = new GetDocumentMessage(MessageUIDGenerator.generate(), frameId, 0);
            message = renderChannel.post(message);
            long documentPtr = message.getDocumentPtr();
            // A zero pointer means the frame has no document yet, so null is returned and no
            // wrapper is built.
            if (documentPtr != 0) {
                DOMContext domContext = new DOMContext(renderChannel);
                DOMFactory domFactory = new DOMFactory(domContext);
                return new Document(documentPtr, domFactory, domContext);
            }
        }
        return null;
    }

    /**
     * Gets the DOMNodeAtPoint at the given point of the browser viewport.
     *
     * @param x - the x coordinate of the point
     * @param y - the y coordinate of the point
     * @return The DOMNodeAtPoint class instance or {@code null} if no document is available
     */
    public synchronized DOMNodeAtPoint getNodeAtPoint(int x, int y) {
        if (renderChannel != null) {
            GetNodeAtPointMessage message;
            message = renderChannel.post(new GetNodeAtPointMessage(MessageUIDGenerator.generate(),
                    x, y, "", "", 0, 0, "", ""));
            DOMContext domContext = new DOMContext(renderChannel);
            DOMFactory factory = new DOMFactory(domContext);
            return factory.createNodeAtPoint(message);
        }
        return null;
    }

    /**
     * @see #getNodeAtPoint(int, int)
     */
    public synchronized DOMNodeAtPoint getNodeAtPoint(Point point) {
        if (point == null) {
            throw new IllegalArgumentException("The point parameter cannot be null.");
        }
        return getNodeAtPoint(point.x, point.y);
    }

    /**
     * Disposes this browser and releases its resources. Once browser is
     * disposed, it cannot be used.
     *
     * @see #addDisposeListener(com.teamdev.jxbrowser.chromium.events.DisposeListener)
     */
    public synchronized void dispose() {
        // isDisposed asks the native side with a ping, so a second call finds the browser dead and
        // does nothing.
        if (!isDisposed()) {
            final CountDownLatch latch = new CountDownLatch(1);
            // Counts down only when this browser's own Browser channel is removed. That removal is
            // the native confirmation that the dispose is done.
            IPCChannelAdapter adapter = new IPCChannelAdapter() {
                @Override
                public void onChannelRemoved(Channel channel) {
                    boolean browserType = channel.getType() == ChannelType.Browser;
                    if (channel.getChannelId() == Browser.this.getChannel().getChannelId() && browserType) {
                        latch.countDown();
                    }
                }
            };
            IPC ipc = getIPC();
            // The adapter is registered before DisposeBrowserMessage goes out, so the channel
            // removal cannot be missed.
            ipc.addIPCChannelListener(adapter);
            try {
                if (renderChannel != null) {
                    // Render writes are blocked first and pending posts drained, so no caller is
                    // left waiting on a reply from a render process that is about to go away.
                    blockWrites(renderChannel);
                    renderChannel.waitForPendingPostRequests();
                }
                // This is a post, so it blocks until the native side acknowledges it. Only after
                // that is the fire-and-forget dispose sent.
                post(new BeforeDisposeBrowserMessage(MessageUIDGenerator.generate()));
                send(new DisposeBrowserMessage(MessageUIDGenerator.generate()));
                // Block all message sending.
                blockWrites(browserChannel);
                browserChannel.waitForPendingPostRequests();
                // On Mac OS X, on the JavaFX application thread, pending native tasks are run while waiting.
                if (Environment.isMac() && Environment.isJavaFX() && Platform.isFxApplicationThread()) {
                    while (latch.getCount() != 0) {
                        SharedMemoryLibrary.getInstance().runPendingTasks();
                    }
                }
                LatchUtil.await(latch, new IPCException("Failed to execute WebEngine dispose post message."));
                // JS contexts are disposed only after the native browser is gone, so no context is
                // released while scripts might still reference it.
                for (JSContext context : jsContexts.getContexts()) {
                    jsContexts.removeContext(context);
                    context.dispose();
                }

                browserChannel.removeChannelListener(browserMessageListener);
                if (renderChannel != null) {
                    renderChannel.removeChannelListener(renderMessageListener);
                    renderChannel = null;
                }
            } finally {
                // These run even if a wait above throws. The context's IPC is stopped whether or
                // not dispose succeeded.
                ipc.removeIPCChannelListener(ipcChannelListener);
                ipc.removeIPCChannelListener(adapter);
                ipc.stop();
            }
            // Dispose listeners are queued before eventQueue.dispose(). Whether tasks already
            // queued still run after that depends on EventQueue.
            final DisposeEvent event = new DisposeEvent<Browser>(this);
            for (final DisposeListener listener : getDisposeListeners()) {
                eventQueue.invokeLater(new Runnable() {
                    public void run() {
                        listener.onDisposed(event);
                    }
                });
            }
            eventQueue.dispose();
        }
    }

    private static void blockWrites(Channel channel) {
        if (channel != null) {
            channel.blockWriteMessages();
        }
    }

    /**
     * Checks whether the current Browser was disposed (see {@link #dispose()}).
     *
     * @return {@code true} if current Browser was disposed, {@code false} if not
     */
    public synchronized boolean isDisposed() {
        try {
            return !post(new PingMessage(MessageUIDGenerator.generate())).isAlive();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Adds the listener that will be notified when the browser instance is
     * disposed see {@link #dispose()}.
     */
    public void addDisposeListener(DisposeListener<Browser> listener) {
        if (!disposeListeners.contains(listener)) {
            disposeListeners.add(listener);
        }
    }

    /**
     * Removes DisposeListener.
     *
     * @see #addDisposeListener(DisposeListener)
     */
    public void removeDisposeListener(DisposeListener<Browser> listener) {
        disposeListeners.remove(listener);
    }

    /**
     * Returns the list of the DisposeListener objects that were added to
     * browser.
     *
     * @see #addDisposeListener(DisposeListener)
     */
    public List<DisposeListener<Browser>> getDisposeListeners() {
        return new ArrayList<DisposeListener<Browser>>(disposeListeners);
    }

    /**
     * Loads URL to the main frame of the browser.
     *
     * @param url - address to content
     */
    public synchronized void loadURL(String url) {
        loadURL(MAIN_FRAME_ID, url);
    }

    /**
     * Loads URL to the given frame of the browser.
     *
     * @param frameId - the DOM frame identifier
     * @param url     - address to content
     */
    public synchronized void loadURL(long frameId, String url) {
        if (url == null) {
            throw new IllegalArgumentException("The url parameter cannot be null.");
        }
        // The frame is checked before sending, so an unknown id fails here and not later on the
        // render side.
        checkFrameId(frameId);
        send(new LoadURLMessage(MessageUIDGenerator.generate(), url, frameId));
    }

    /**
     * Loads the URL to the main frame of the browser with the given
     * parameters.
     *
     * @param params - the load URL parameters
     * @see LoadURLParams
     */
    public synchronized void loadURL(LoadURLParams params) {
        if (params == null) {
            throw new IllegalArgumentException("The params parameter cannot be null.");
        }
        send(new LoadURLMessage(MessageUIDGenerator.generate(), params.getURL(),
                MAIN_FRAME_ID,
                params.getExtraHeaders(),
                params.getPostData().getBytes(Charset.forName("UTF-8"))));
    }

    /**
     * Loads HTML to the main frame of the browser.
     * <p>
     * The default text encoding is "UTF-8" and the base URL "about:blank".
     * </p>
     *
     * @param html - the HTML content
     */
    public synchronized void loadHTML(String html) {
        loadHTML(MAIN_FRAME_ID, html);
    }

    /**
     * Loads HTML to the given frame of the browser.
     * <p>
     * The default text encoding is "UTF-8" and the base URL "about:blank".
     * </p>
     *
     * @param frameId - the DOM frame identifier
     * @param html    - the HTML content
     */
    public synchronized void loadHTML(long frameId, String html) {
        if (html == null || html.isEmpty()) {
            throw new IllegalArgumentException("The html parameter cannot be null or empty.");
        }
        checkFrameId(frameId);
        // The frame is checked here and again in loadData, so a non-main frame id means two round
        // trips to the render side.
        loadHTML(frameId, new LoadHTMLParams(html, "UTF-8", "about:blank"));
    }

    /**
     * Loads HTML to the main frame of the browser.
     *
     * @param html - the HTML code
     */
    public synchronized void loadHTML(LoadHTMLParams html) {
        loadHTML(MAIN_FRAME_ID, html);
    }

    /**
     * Loads HTML to the specified frame of the browser.
     *
     * @param html    - the HTML content
     * @param frameId - the DOM frame identifier
     */
    public synchronized void loadHTML(long frameId, LoadHTMLParams html) {
        if (html == null) {
            throw new IllegalArgumentException("The params parameter cannot be null.");
        }
        loadData(frameId, new LoadDataParams(html.getHTML(), "text/html", html.getTextEncoding(), html.getBaseURL()));
    }

    /**
     * Loads data to the main frame of the browser.
     *
     * @param params - the data content parameters
     */
    public synchronized void loadData(LoadDataParams params) {
        loadData(MAIN_FRAME_ID, params);
    }

    /**
     * Loads data to a specified frame of the browser.
     *
     * @param params  - the data content parameters
     * @param frameId - the DOM frame identifier
     */
    public synchronized void loadData(long frameId, LoadDataParams params) {
        if (params == null) {
            throw new IllegalArgumentException("The params parameter cannot be null.");
        }
        checkFrameId(frameId);
        // Unlike the getters, this throws IllegalStateException when there is no open render
        // channel, and does not return silently.
        if (renderChannel != null && !renderChannel.isClosed()) {
            renderChannel.send(new LoadDataMessage(MessageUIDGenerator.generate(), params.getData(),
                    params.getMimeType(), params.getTextEncoding(),
                    params.getBaseURL(), frameId));
        } else {
            throw new IllegalStateException("HTML document isn't available.");
        }
    }

    /**
     * Gets the HTML code of the current document of the main frame.
     *
     * @return the HTML code
     */
    public synchronized String getHTML() {
        return getHTML(MAIN_FRAME_ID);
    }

    /**
     * Gets the HTML code of the current document of the given frame.
     *
     * @param frameId - the DOM frame identifier
     * @return the HTML content
     */
    public synchronized String getHTML(long frameId) {
        checkFrameId(frameId);
        if (renderChannel != null && !renderChannel.isClosed()) {
            final GetHTMLMessage message = renderChannel.post(new GetHTMLMessage(MessageUIDGenerator.
                    generate(), frameId, null));
            return message.getHTML();
        } else {
            throw new IllegalStateException("HTML document isn't available.");
        }
    }

    /**
     * Returns the current URL of main frame.
     *
     * @return the string that represents the current URL value
     */
    public synchronized String getURL() {
        return this.post(new GetURLMessage(MessageUIDGenerator.generate())).getURL();
    }

    /**
     * Executes Java Script statements in the context of the main frame of the
     * {@code Browser}.
     *
     * @param javaScript - the string represents Java Script text to be executed.
     */
    public synchronized void executeJavaScript(String javaScript) {
        executeJavaScript(MAIN_FRAME_ID, javaScript);
    }

    /**
     * Executes Java Script statements in the context of the main frame and
     * returns the value of the JavaScript expression.
     *
     * @param javaScript - the string represents Java Script text to be executed.
     * @return the result of evaluation of the JavaScript expression
     */
    public JSValue executeJavaScriptAndReturnValue(String javaScript) {
        return executeJavaScriptAndReturnValue(MAIN_FRAME_ID, javaScript);
    }

    /**
     * Executes Java Script statements in the context of a frame with the given
     * identifier.
     *
     * @param frameId    - the identifier of a frame where Java Script code should
     *                   be executed
     * @param javaScript - the string represents Java Script text to be executed.
     */
    public synchronized void executeJavaScript(long frameId, String javaScript) {
        if (javaScript == null) {
            throw new IllegalArgumentException("The javaScript parameter cannot be null.");
        }
        checkFrameId(frameId);
        if (renderChannel != null && !renderChannel.isClosed()) {
            final ExecuteJavaScriptMessage message = new ExecuteJavaScriptMessage(MessageUIDGenerator.generate(),
                    frameId, javaScript);
            // This is fire-and-forget. Script errors never reach the caller.
            renderChannel.send(message);
        } else {
            throw new IllegalStateException("HTML document isn't available.");
        }
    }

    /**
     * Executes Java Script statements in the context of a frame with the given
     * identifier and returns the value of the JavaScript expression.
     *
     * @param frameId    - the identifier of a frame where Java Script code should
     *                   be executed
     * @param javaScript - the string represents Java Script text to be executed.
     * @return the result of evaluation of the JavaScript expression
     */
    public JSValue executeJavaScriptAndReturnValue(long frameId, String javaScript) {
        if (javaScript == null) {
            throw new IllegalArgumentException("The javaScript parameter cannot be null.");
        }
        checkFrameId(frameId);
        if (renderChannel != null && !renderChannel.isClosed()) {
            final ExecuteJavaScriptMessage message = new ExecuteJavaScriptMessage(MessageUIDGenerator.generate(),
                    frameId, javaScript, true);
            ExecuteJavaScriptMessage executedMessage = renderChannel.post(message);
            SerializedJSValue jsValue = SerializedJSValue.parseValue(executedMessage.getReturnValue());
            // The value is bound to the frame's main-world context, world 0. If no such context is
            // registered yet, that lookup returns null.
            return JSContextRegistry.createJSValue(jsValue, getJSContext(frameId));
        } else {
            throw new IllegalStateException("HTML document isn't available.");
        }
    }

    /**
     * Returns Java Script execution context of the main frame of the
     * {@code Browser}.
     *
     * @return the Java Script execution context of the main frame of the document.
     */
    public JSContext getJSContext() {
        return getJSContext(MAIN_FRAME_ID);
    }

    /**
     * Gets the JSContext for the given frame ID.
     *
     * @param frameId - the desired frame ID
     * @return the JavaScript context of the frame or null if there is none.
     */
    public JSContext getJSContext(long frameId) {
        // Only world 0 is looked up, so contexts created for other worlds are never returned here.
        return jsContexts.findContext(frameId, 0);
    }

    /**
     * Returns the title for main frame of the page.
     */
    public synchronized String getTitle() {
        return post(new GetTitleMessage(MessageUIDGenerator.generate())).getTitle();
    }

    /**
     * Sets the zoom level value.
     *
     * @param zoomLevel - the desired zoom level value.
     */
    public synchronized void setZoomLevel(double zoomLevel) {
        send(new SetZoomLevelMessage(MessageUIDGenerator.generate(), zoomLevel));
    }

    /**
     * Gets the current zoom level value.
     *
     * @return the current zoom level value.
     */
    public synchronized double getZoomLevel() {
        return post(new GetZoomLevelMessage(MessageUIDGenerator.generate())).getZoomLevel();
    }

    public synchronized void zoomIn() {
        send(new SetZoomMessage(MessageUIDGenerator.generate(), PageZoom.PAGE_ZOOM_IN.getValue()));
    }

    public synchronized void zoomOut() {
        send(new SetZoomMessage(MessageUIDGenerator.generate(), PageZoom.PAGE_ZOOM_OUT.getValue()));
    }

    public synchronized void zoomReset() {
        send(new SetZoomMessage(MessageUIDGenerator.generate(), PageZoom.PAGE_ZOOM_RESET.getValue()));
    }

    public synchronized boolean isLoading() {
        return post(new IsLoadingMessage(MessageUIDGenerator.generate())).isLoading();
    }

    public synchronized void stop() {
        send(new StopMessage(MessageUIDGenerator.generate()));
    }

    public synchronized void goBack() {
        send(new GoBackMessage(MessageUIDGenerator.generate()));
    }

    public synchronized boolean canGoBack() {
        return this.post(new CanGoBackMessage(MessageUIDGenerator.generate())).canGoBack();
    }

    public synchronized void goForward() {
        send(new GoForwardMessage(MessageUIDGenerator.generate()));
    }

    public synchronized boolean canGoForward() {
        return this.post(new CanGoForwardMessage(MessageUIDGenerator.generate())).canGoForward();
    }

    /**
     * Checks whether back/forward navigation to the given offset is possible.
     *
     * @param offset The number of steps to traverse within browsing list.
     * @return false if navigation is not allowed, true otherwise.
     */
    public synchronized boolean canGoToOffset(int offset) {
        // The boolean argument is an out-field that the reply fills in.
        return post(new CanGoToOffsetMessage(MessageUIDGenerator.generate(), offset, false)).canGoToOffset();
    }

    /**
     * Navigates to the relative "offset" given (e.g., -1 == "back one WebPage",
     * "1" == "forward one WebPage").
     *
     * @param offset The number of steps to traverse within browsing list.
     */
    public synchronized void goToOffset(int offset) {
        send(new GoToOffsetMessage(MessageUIDGenerator.generate(), offset));
    }

    /**
     * Navigates to the absolute item (session history entry) index.
     *
     * @param index The session history entry index.
     */
    public synchronized void goToIndex(int index) {
        send(new GoToIndexMessage(MessageUIDGenerator.generate(), index));
    }

    /**
     * Gets the Navigation Entry Count for history browsing.
     *
     * @return The number of entries in the browsing history.
     */
    public synchronized int getNavigationEntryCount() {
        return this.post(new GetEntryCountMessage(MessageUIDGenerator.generate(), 0)).getEntryCount();
    }

    /**
     * Gets the Current Navigation Entry Index for history browsing.
     *
     * @return The current entry index in the browsing history.
     */
    public synchronized int getCurrentNavigationEntryIndex() {
        return post(new GetCurrentEntryIndexMessage(MessageUIDGenerator.generate(), 0)).getIndex();
    }

    /**
     * Gets the Current Navigation Entry of history browsing.
     *
     * @return The metadata of the current Navigation Entry including url,
     * title, timestamp, status code, etc. or null if it isn't available.
     */
    public synchronized NavigationEntry getCurrentNavigationEntry() {
        // The -1 is ignored in practice, because the CURRENT flag does not use an index.
        return getNavigationEntry(GetEntryMessage.Flag.CURRENT, -1);
    }

    /**
     * Gets the Navigation Entry at the given absolute "index" for history browsing.
     *
     * @param index The absolute index in the browsing history.
     * @return The metadata of the Navigation Entry including url, title, timestamp, status code, etc.
     * null if the absolute 'index' doesn't exist in the browsing history.
     */
    public synchronized NavigationEntry getNavigationEntryAtIndex(int index) {
        return getNavigationEntry(GetEntryMessage.Flag.AT_INDEX, index);
    }

    /**
     * Gets the Navigation Entry at the given relative "offset" for history browsing.
     *
     * @param offset The relative index into the browsing history (i.e., -1 == "past one entry",
     *               1 == "future one entry", 0 == "current entry", ...)
     * @return The metadata of the Navigation Entry including url, title, timestamp, status code, etc.
     * null if relative "offset" doesn't exist in the browsing history.
     */
    public synchronized NavigationEntry getNavigationEntryAtOffset(int offset) {
        return getNavigationEntry(GetEntryMessage.Flag.AT_OFFSET, offset);
    }

    /**
     * Fetches one history entry. A reply without success gives null, and no entry is built.
     */
    private NavigationEntry getNavigationEntry(GetEntryMessage.Flag type, int offset) {
        final GetEntryMessage message = this.post(new GetEntryMessage(MessageUIDGenerator.generate(), type, offset));
        return !message.isSuccess() ? null :
                new NavigationEntry(message.getURL(), message.getTitle(), message.getTimestamp(), NavigationEntry
                        .PageType.valueOf(message.getPageType()), message.getHttpStatusCode(),
                        message.getOriginalRequestURL());
    }

    /**
     * Removes Navigation Entry from the browser history.
     *
     * @param index The absolute index in the browser history.
     */
    public synchronized boolean removeNavigationEntryAtIndex(int index) {
        return this.post(new RemoveEntryAtIndexMessage(MessageUIDGenerator.generate(), index, false)).isSuccess();
    }

    /**
     * Reloads the current WebPage.
     */
    public synchronized void reload() {
        reload(false);
    }

    public synchronized void reloadIgnoringCache() {
        reloadIgnoringCache(false);
    }

    /**
     * Reloads the current WebPage.
     *
     * @param checkForRepost whether to check for re-posting of the data.
     */
    public synchronized void reload(boolean checkForRepost) {
        send(new ReloadMessage(MessageUIDGenerator.generate(), checkForRepost));
    }

    public synchronized void reloadIgnoringCache(boolean checkForRepost) {
        send(new ReloadIgnoringCacheMessage(MessageUIDGenerator.generate(), checkForRepost));
    }

    /**
     * Gets the web storage for the main frame. Can be {@code null}.
     *
     * @return the local web storage of the frame or {@code null}
     */
    public WebStorage getLocalWebStorage() {
        return getLocalWebStorage(MAIN_FRAME_ID);
    }

    /**
     * Gets the web storage local for the given frame ID. Can be {@code null}.
     *
     * @param frameId - the frame identifier
     * @return the local web storage of the frame or {@code null}
     */
    public synchronized WebStorage getLocalWebStorage(long frameId) {
        return getWebStorage(frameId, WebStorageType.LOCAL);
    }

    /**
     * Gets the session web storage for the main frame. Can be {@code null}.
     *
     * @return the session web storage of the frame or {@code null}
     */
    public WebStorage getSessionWebStorage() {
        return getSessionWebStorage(MAIN_FRAME_ID);
    }

    /**
     * Gets the session web storage for the given frame ID. Can be {@code null}.
     *
     * @param frameId - the frame identifier
     * @return the session web storage of the frame or {@code null}
     */
    public synchronized WebStorage getSessionWebStorage(long frameId) {
        return getWebStorage(frameId, WebStorageType.SESSION);
    }

    /**
     * A new storage wrapper is made for each call and tied to the render channel current at that
     * moment. Null is returned while no render channel exists.
     */
    private synchronized WebStorage getWebStorage(long frameId, WebStorageType type) {
        checkFrameId(frameId);
        if (renderChannel != null) {
            return new ChannelWebStorage(renderChannel, frameId, type);
        }
        return null;
    }

    /**
     * Replaces misspelled word with the given one, e.g. a suggestion from the
     * {@link ContextMenuParams} object.
     *
     * @param word The word by which the misspelled word should be replaced.
     */
    public void replaceMisspelledWord(String word) {
        if (word == null || word.isEmpty()) {
            throw new IllegalArgumentException("The word parameter cannot be null or empty.");
        }
        send(new ReplaceMisspelledWordMessage(MessageUIDGenerator.generate(), word));
    }

    /**
     * Adds custom word to the spell checker dictionary.
     *
     * @param word The word which should be added to the dictionary.
     * @return "true" if word was added successfully, "false" otherwise.
     */
    public boolean addWordToSpellCheckerDictionary(String word) {
        if (word == null || word.isEmpty()) {
            throw new IllegalArgumentException("The word parameter cannot be null or empty.");
        }
        return post(new AddWordToDictionaryMessage(MessageUIDGenerator.generate(), word)).isSuccess();
    }

    /**
     * Mutes or unmutes the audio of the WebPage.
     *
     * @param isMuted If 'true' media should be muted, media should be unmuted otherwise.
     */
    public void setAudioMuted(boolean isMuted) {
        send(new SetAudioMutedMessage(MessageUIDGenerator.generate(), isMuted));
    }

    /**
     * Tells if the browser’s audio is muted or not.
     *
     * @return "true" if the audio is muted, "false" - otherwise.
     */
    public boolean isAudioMuted() {
        return post(new IsAudioMutedMessage(MessageUIDGenerator.generate())).isAudioMuted();
    }

    /**
     * Gets indication of whether any audio is currently playing in the browser.
     *
     * @return "true" if any audio is currently playing in the browser, otherwise "false".
     */
    public boolean isAudioPlaying() {
        return post(new IsAudioPlayingMessage(MessageUIDGenerator.generate())).isPlaying();
    }

    /**
     * MAIN_FRAME_ID (-1) and FOCUSED_FRAME_ID (-2) are always accepted without a round trip. Any
     * other id needs an open render channel and must exist there.
     */
    private synchronized void checkFrameId(long frameId) {
        boolean isMain = frameId == MAIN_FRAME_ID;
        boolean isFocused = frameId == FOCUSED_FRAME_ID;
        if (!(isMain || isFocused)) {
            if (renderChannel != null && !renderChannel.isClosed()) {
                final IsFrameExistsMessage message = new IsFrameExistsMessage(
                        MessageUIDGenerator.generate(), frameId, false);
                IsFrameExistsMessage executedMessage = renderChannel.post(message);
                boolean result = executedMessage.getResult();
                if (!result) {
                    throw new IllegalArgumentException("The '" + frameId + "' frame ID doesn't exist.");
                }
            } else {
                // For a real frame id with no render channel, this throws IllegalStateException,
                // not IllegalArgumentException.
                throw new IllegalStateException("HTML document isn't available.");
            }
        }
    }

    /**
     * Utility method that helps to invoke some action on a Browser and wait until the main frame of the Browser is loaded.
     * @param browser browser
     * @param browserFunctionality this implementation of the Callback interface will be invoked with a browser that will be passed as a parameter.
     */
    public static void invokeAndWaitFinishLoadingMainFrame(Browser browser,
                                                           Callback<Browser> browserFunctionality) {
        // The default timeout is 45 seconds.
        invokeAndWaitFinishLoadingMainFrame(browser, browserFunctionality, 45);
    }

    /**
     * Utility method that helps to invoke some action on a Browser and wait until the main frame of the Browser is loaded.
     * @param browser browser
     * @param browserFunctionality this implementation of the Callback interface will be invoked with a browser that will be passed as a parameter.
     * @param timeout maximum timeout in seconds
     */
    public static void invokeAndWaitFinishLoadingMainFrame(Browser browser,
                                                           Callback<Browser> browserFunctionality, int timeout) {
        final CountDownLatch latch = new CountDownLatch(1);

        LoadAdapter loadAdapter = new LoadAdapter() {
            @Override
            public void onFinishLoadingFrame(FinishLoadingEvent event) {
                if (event.isMainFrame()) {
                    latch.countDown();
                }
            }
        };
        browser.addLoadListener(loadAdapter);

        try {
            browserFunctionality.invoke(browser);

            try {
                // The timeout is in seconds. For example, 45 waits at most 45 seconds before a
                // RuntimeException wrapping a TimeoutException is thrown.
                boolean loaded = latch.await(timeout, TimeUnit.SECONDS);
                if (!loaded) {
                    throw new RuntimeException(new TimeoutException());
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        } finally {
            browser.removeLoadListener(loadAdapter);
        }
    }

    /**
     * Handles messages on the browser channel. Each one is turned into a listener or handler call,
     * nearly always posted to eventQueue so the IPC thread is not blocked.
     */
    private class BrowserMessageListener implements ChannelListener {

        public void onMessageReceived(Message message) {
            MessageType type = message.getType();
            if (type == MessageType.OnRenderViewCreated) {
                final RenderEvent event = new RenderEvent(Browser.this);
                // getRenderListeners returns a copy, so every listener gets its own queued task
                // even if the list changes during dispatch.
                for (final RenderListener listener : getRenderListeners()) {
                    eventQueue.invokeLater(new Runnable() {
                        public void run() {
                            listener.onRenderCreated(event);
                        }
                    });
                }
            } else if (type == MessageType.OnRenderViewGone) {
                OnRenderViewGoneMessage onRenderViewGoneMessage = (OnRenderViewGoneMessage) message;
                final RenderEvent event = new RenderEvent(Browser.this,
                        onRenderViewGoneMessage.getErrorCode(),
                        TerminationStatus.valueOf(onRenderViewGoneMessage.getTerminationStatus()));
                for (final RenderListener listener : getRenderListeners()) {
                    eventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRenderGone(event);
                        }
                    });
                }
            } else if (type == MessageType.OnDidStartProvisionalLoadForFrame) {
                OnDidStartProvisionalLoadForFrameMessage castedMessage = (OnDidStartProvisionalLoadForFrameMessage) message;
                final StartLoadingEvent event = new StartLoadingEvent(Browser.this,
                        castedMessage.getFrameId(),
                        castedMessage.getParentFrameId(),
                        castedMessage.isMainFrame(),
                        castedMessage.getValidatedURL(),
                        castedMessage.isErrorPage());
                for (final LoadListener listener : getLoadListeners()) {
                    eventQueue.invokeLater(new Runnable() {
                        public void run() {
                            listener.onStartLoadingFrame(event);
                        }
                    });
                }
            } else if (type == MessageType.OnDidCommitProvisionalLoadForFrame) {

                OnDidCommitProvisionalLoadForFrameMessage castedMessage = (OnDidCommitProvisionalLoadForFrameMessage) message;
                final ProvisionalLoadingEvent event = new ProvisionalLoadingEvent(Browser.this,
                        castedMessage.getFrameId(),
                        castedMessage.isMainFrame(),
                        castedMessage.getURL());
                for (final LoadListener listener : getLoadListeners()) {
                    eventQueue.invokeLater(new Runnable() {
                        public void run() {
                            listener.onProvisionalLoadingFrame(event);
                        }
                    });
                }
            } else if (type == MessageType.OnDidFinishLoad) {

                final OnDidFinishLoadMessage castedMessage = (OnDidFinishLoadMessage) message;
                final FinishLoadingEvent event = new FinishLoadingEvent(Browser.this,
                        castedMessage.getFrameId(),
                        castedMessage.isMainFrame(),
                        castedMessage.getValidatedURL());
                for (final LoadListener listener : getLoadListeners()) {
                    eventQueue.invokeLater(new Runnable() {
                        public void run() {
                            listener.onFinishLoadingFrame(event);
                        }
                    });
                }
            } else if (type == MessageType.OnDidFailProvisionalLoad) {
                OnDidFailProvisionalLoadMessage castedMessage = (OnDidFailProvisionalLoadMessage) message;
                final FailLoadingEvent event = new FailLoadingEvent(Browser.this,
                        castedMessage.getFrameId(),
                        castedMessage.isMainFrame(),
                        castedMessage.getValidatedURL(),
                        NetError.valueOf(castedMessage.getErrorCode()),
                        castedMessage.getErrorDescription());
                for (final LoadListener listener : getLoadListeners()) {
                    eventQueue.invokeLater(new Runnable() {
                        public void run() {
                            listener.onFailLoadingFrame(event);
                        }
                    });
                }
            } else if (type == MessageType.OnDidFailLoad) {
                OnDidFailLoadMessage castedMessage = (OnDidFailLoadMessage) message;
                final FailLoadingEvent event = new FailLoadingEvent(Browser.this,
                        castedMessage.getFrameId(),
                        castedMessage.isMainFrame(),
                        castedMessage.getValidatedURL(),
                        NetError.valueOf(castedMessage.getErrorCode()),
                        castedMessage.getErrorDescription());
                for (final LoadListener listener : getLoadListeners()) {
                    eventQueue.invokeLater(new Runnable() {
                        public void run() {
                            listener.onFailLoadingFrame(event);
                        }
                    });
                }
            } else if (type == MessageType.OnDocumentAvailableInMainFrame) {
                final LoadEvent event = new LoadEvent(Browser.this);
                for (final LoadListener listener : getLoadListeners()) {
                    eventQueue.invokeLater(new Runnable() {
                        public void run() {
                            listener.onDocumentLoadedInMainFrame(event);
                        }
                    });
                }
            } else if (type == MessageType.OnDocumentLoadedInFrame) {
                OnDocumentLoadedInFrameMessage castedMessage = (OnDocumentLoadedInFrameMessage) message;
                final FrameLoadEvent event = new FrameLoadEvent(Browser.this,
                        castedMessage.getFrameId(),
                        castedMessage.isMainFrame());
                for (final LoadListener listener : getLoadListeners()) {
                    eventQueue.invokeLater(new Runnable() {
                        public void run() {
                            listener.onDocumentLoadedInFrame(event);
                        }
                    });
                }
            } else if (type == MessageType.OnTitleChange) {
                OnTitleChangeMessage onTitleChangeMessage = (OnTitleChangeMessage) message;
                final TitleEvent event = new TitleEvent(Browser.this,
                        onTitleChangeMessage.getTitle());
                for (final TitleListener listener : getTitleListeners()) {
                    eventQueue.invokeLater(new Runnable() {
                        public void run() {
                            listener.onTitleChange(event);
                        }
                    });
                }
            } else if (type == MessageType.OnShouldCreateWebContents) {
                final OnShouldCreateWebContentsMessage onShouldCreateWebContentsMessage = (OnShouldCreateWebContentsMessage) message;
                String frameName = onShouldCreateWebContentsMessage.getFrameName();
                String url = onShouldCreateWebContentsMessage.getTargetURL();

                // With no popup handler, the message is left untouched, so its default decision
                // about creating the popup stands.
                if (popupHandler != null) {
                    PopupParams params = new PopupParams(Browser.this, frameName, url);
                    // The container is stored so that the following OnAddNewContents can place the
                    // new browser in it. This assumes only one popup is pending at a time.
                    popupContainer = popupHandler.handlePopup(params);
                    /*
                    * The popup browser is created only if the handler provided a container for it.
                    * */
                    boolean shouldCreate = popupContainer != null;
                    onShouldCreateWebContentsMessage.setShouldCreate(shouldCreate);
                }
            } else if (type == MessageType.OnAddNewContents) {
                OnAddNewContentsMessage onAddNewContentsMessage = (OnAddNewContentsMessage) message;
                int channelId = onAddNewContentsMessage.getChannelId();
                IPC ipc = getIPC();
                // This waits for the popup's Browser channel to be registered before looking it
                // up, so the lookup below does not race the IPC layer.
                if (!ipc.hasChannel(channelId, ChannelType.Browser)) {
                    ipc.waitChannel(channelId, ChannelType.Browser);
                }
                Channel channel = ipc.getChannel(channelId, ChannelType.Browser);

                if (channel != null) {
                    /*
                    * Inserts the just created browser into the popup container.
                    * */
                    Browser newBrowser = new Browser(Browser.this.type, getContext(), channel);
                    Rectangle initialBounds = onAddNewContentsMessage.getInitialBounds();
                    if (popupContainer != null) {
                        popupContainer.insertBrowser(newBrowser, initialBounds);
                        // The container is cleared after one use, so a later popup needs a new
                        // handler decision.
                        popupContainer = null;
                    }

                }
            } else if (type == MessageType.OnShowContextMenu) {
                final OnShowContextMenuMessage onShowContextMenuMessage = (OnShowContextMenuMessage) message;
                if (contextMenuHandler != null) {
                    MediaType mediaType = MediaType.valueOf(onShowContextMenuMessage.getMediaType());
                    final ContextMenu contextMenu =
                            new ContextMenu(JSContextRegistry.parseContextMenu(onShowContextMenuMessage.getMenuItems()), browserChannel);
                    List<String> suggestions = new ArrayList<String>();
                    // Suggestions arrive "|"-separated. For example "teh|the" gives two entries,
                    // and an empty string gives none.
                    StringTokenizer tokenizer = new StringTokenizer(onShowContextMenuMessage.getDictionarySuggestions(), "|");
                    while (tokenizer.hasMoreTokens()) {
                        suggestions.add(tokenizer.nextToken());
                    }

                    final ContextMenuParams params =
                            new ContextMenuParams(
                                    Browser.this,
                                    mediaType,
                                    onShowContextMenuMessage.getX(),
                                    onShowContextMenuMessage.getY(),
                                    onShowContextMenuMessage.getLinkURL(),
                                    onShowContextMenuMessage.getLinkText(),
                                    onShowContextMenuMessage.getSrcURL(),
                                    onShowContextMenuMessage.isImageBlocked(),
                                    onShowContextMenuMessage.getPageURL(),
                                    onShowContextMenuMessage.getFrameURL(),
                                    onShowContextMenuMessage.getFrameId(),
                                    onShowContextMenuMessage.getSelectionText(),
                                    onShowContextMenuMessage.getMisspelledWord(),
                                    onShowContextMenuMessage.getFrameCharset(),
                                    contextMenu,
                                    suggestions);
                    eventQueue.invokeLater(new Runnable() {
                        public void run() {
                            contextMenuHandler.showContextMenu(params);
                        }
                    });

                }
            } else if (type == MessageType.OnBeforeDownload) {
                OnBeforeDownloadMessage onBeforeDownloadMessage = (OnBeforeDownloadMessage) message;
                final MutableDownloadItem item =
                        new MutableDownloadItem(Browser.this,
                                getIPC().getMainChannel(),
                                browserChannel,
                                new File(onBeforeDownloadMessage.getDestinationFile()),
                                onBeforeDownloadMessage.getPercentComplete(),
                                onBeforeDownloadMessage.getReceivedBytes(),
                                onBeforeDownloadMessage.getTotalBytes(),
                                onBeforeDownloadMessage.getCurrentSpeed(),
                                onBeforeDownloadMessage.isPaused(),
                                onBeforeDownloadMessage.isCanceled(),
                                onBeforeDownloadMessage.isCompleted(),
                                onBeforeDownloadMessage.getMimeType(),
                                onBeforeDownloadMessage.getURL(),
                                onBeforeDownloadMessage.getID());

                // ask the download handler on the event queue
                eventQueue.invokeLater(new Runnable() {

                    public void run() {
                        try {
                            // An absent handler counts as a refusal, and the last argument of
                            // DownloadTargetDeterminedMessage is the cancel flag, so !allow
                            // cancels.
                            boolean allow = downloadHandler != null && downloadHandler.allowDownload(item);
                            send(new DownloadTargetDeterminedMessage(MessageUIDGenerator.generate(),
                                    item.getID(),
                                    item.getDestinationFile().getAbsolutePath(),
                                    !allow));
                        } catch (Exception e) {
                            // Any exception from the handler also cancels the download, so the
                            // native side always gets an answer.
                            logger.log(Level.SEVERE, "The DownloadHandler.allowDownload() method has " +
                                    "thrown exception.", e);
                            // cancel the download
                            send(new DownloadTargetDeterminedMessage(MessageUIDGenerator.generate(),
                                    item.getID(),
                                    item.getDestinationFile().getAbsolutePath(),
                                    true));
                        }
                    }
                });
            } else if (type == MessageType.OnRunJavaScriptDialog) {
                OnRunJavaScriptDialogMessage onRunJavaScriptDialogMessage = (OnRunJavaScriptDialogMessage) message;
                dialogHandlerDelegate.handle(Browser.this, eventQueue, onRunJavaScriptDialogMessage, new Callback<Message>() {
                    @Override
                    public void invoke(Message value) {
                        send(value);
                    }
                });
            } else if (type == MessageType.OnWindowClose) {
                // The closing routine runs in a separate daemon thread.
                final Thread thread = new Thread(new Runnable() {
                    public void run() {
                        eventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDisposed()) {
                                    dispose();
                                }
                            }
                        });
                    }
                }, "Window Closing Thread");
                // As a daemon thread it does not keep the JVM alive while the close is still
                // pending.
                thread.setDaemon(true);
                thread.start();
            } else if (type == MessageType.OnRunFileChooser) {
                OnRunFileChooserMessage onRunFileChooserMessage = (OnRunFileChooserMessage) message;
                dialogHandlerDelegate.handle(Browser.this, eventQueue, onRunFileChooserMessage, new Callback<Message>() {
                    @Override
                    public void invoke(Message value) {
                        send(value);
                    }
                });
            } else if (type == MessageType.OnConsoleMessage) {
                OnConsoleMessage onConsoleMessage = (OnConsoleMessage) message;
                final ConsoleEvent event = new ConsoleEvent(Browser.this,
                        ConsoleEvent.Level.valueOf(onConsoleMessage.getLevel()),
                        onConsoleMessage.getLineNumber(),
                        onConsoleMessage.getMessage(),
                        onConsoleMessage.getSourceId());
                for (final ConsoleListener listener : getConsoleListeners()) {
                    eventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMessage(event);
                        }
                    });
                }
            } else if (type == MessageType.OnStatusChangeMessage) {
                OnStatusChangeMessage onStatusChangeMessage = (OnStatusChangeMessage) message;
                final StatusEvent event = new StatusEvent(Browser.this, onStatusChangeMessage.getURL());

                for (final StatusListener listener : getStatusListeners()) {
                    eventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStatusChange(event);
                        }
                    });
                }
            } else if (type == MessageType.OnSelectClientCertificateMessage) {
                OnSelectClientCertificateMessage onSelectClientCertificateMessage = (OnSelectClientCertificateMessage) message;
                dialogHandlerDelegate.handle(Browser.this, eventQueue, onSelectClientCertificateMessage, new Callback<Message>
                        () {
                    @Override
                    public void invoke(Message value) {
                        send(value);
                    }
                });
            } else if (type == MessageType.OnAllowCertificateErrorMessage) {
                final OnAllowCertificateErrorMessage certErrorMessage =
                        (OnAllowCertificateErrorMessage) message;
                final int callbackID = certErrorMessage.getCallbackID();
                final LoadHandler handler = getLoadHandler();
                // With no LoadHandler the certificate error is refused at once, without a trip
                // through the event queue.
                if (handler == null) {
                    send(new AllowCertificateErrorMessage(
                            MessageUIDGenerator.generate(), callbackID, false));
                } else {
                    eventQueue.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                boolean allowed = false;
                                Certificate certificate = CertificateFactory
                                        .certificateFromString(certErrorMessage.getCert());
                                CertificateErrorParams params =
                                        new CertificateErrorParams(
                                                certErrorMessage.getURL(),
                                                certificate,
                                                ResourceType.valueOf(certErrorMessage
                                                        .getResourceType()),
                                                NetError.valueOf(certErrorMessage.getCertError()));
                                // onCertificateError returns true to cancel, so its result is
                                // inverted into the allow flag.
                                allowed = !handler.onCertificateError(params);
                                send(new AllowCertificateErrorMessage(
                                        MessageUIDGenerator.generate(), callbackID, allowed));
                            } catch (Exception e) {
                                // A handler exception, or a certificate or enum that cannot be
                                // parsed, refuses the error, so the native callback is always
                                // answered.
                                logger.log(Level.SEVERE, "The LoadHandler" +
                                        ".onCertificateError() method has thrown exception: ", e);
                                send(new AllowCertificateErrorMessage(
                                        MessageUIDGenerator.generate(), callbackID, false));
                            }
                        }
                    });
                }
            } else if (type == MessageType.OnSearchComplete) {
                OnSearchCompleteMessage onSearchCompleteMessage = (OnSearchCompleteMessage) message;
                int callbackId = onSearchCompleteMessage.getRequestId();
                // Removing by request id makes every callback fire once at most. Replies with no
                // pending entry are ignored.
                SearchCompleteCallback callback = searchCallbacks.remove(callbackId);
                if (callback != null) {
                    // This runs on the IPC thread, not on eventQueue, so the findText caller is
                    // released without waiting behind queued listener work.
                    callback.searchComplete(new SearchResult(
                            onSearchCompleteMessage.getCurrentMatch(),
                            onSearchCompleteMessage.getNumberOfMatches()));
                }
            } else if (type == MessageType.OnFormRepostWarningShow) {
                dialogHandlerDelegate.handleReloadPostData(Browser.this, eventQueue, new Callback<Message>() {
                    @Override
                    public void invoke(Message value) {
                        send(value);
                    }
                });
            } else if (message.getType() == MessageType.OnRequestPrintSettings) {
                final OnRequestPrintSettingsMessage castedMessage = (OnRequestPrintSettingsMessage) message;

                // Builds the settings, asks the print handler and replies, on the event queue.
                eventQueue.invokeLater(new PrintSettingsRequestHandler(Browser.this, castedMessage));
            } else if (message.getType() == MessageType.OnPrintingDone) {
                final OnPrintingDoneMessage castedMessage = (OnPrintingDoneMessage) message;
                final int requestId = castedMessage.getRequestId();
                // The job is removed when done, so repeated done messages for the same id notify
                // nobody.
                final PrintJob job = printJobs.remove(requestId);
                if (job != null) {
                    final PrintJobEvent event = new PrintJobEvent(Browser.this, castedMessage.isSuccess());
                    List<PrintJobListener> printJobListeners = job.getPrintJobListeners();
                    for (final PrintJobListener listener : printJobListeners) {
                        eventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPrintingDone(event);
                            }
                        });
                    }
                }
            } else if (type == MessageType.OnRequestPluginState) {
                OnRequestPluginStateMessage onRequestPluginStateMessage = (OnRequestPluginStateMessage) message;
                boolean isPluginAllowed = true;
                /*
                * Plugins are allowed by default.
                * */
                onRequestPluginStateMessage.setAvailable(isPluginAllowed);
                PluginFilter pluginFilter = getPluginManager().getPluginFilter();
                if (pluginFilter != null) {
                    String pluginRepresentation = onRequestPluginStateMessage.getPluginRepresentation();
                    PluginInfo pluginInfo = PluginInfoParser.parsePluginInfo(pluginRepresentation);
                    try {
                        // let the filter decide whether the plugin may be loaded.
                        if (pluginInfo != null) {
                            isPluginAllowed = pluginFilter.isPluginAllowed(pluginInfo);
                            onRequestPluginStateMessage.setAvailable(isPluginAllowed);
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "The PluginFilter.isPluginAllowed() " +
                                "method has thrown exception: ", e);
                    }
                }
            } else if (type == MessageType.OnToggleFullscreen) {
                final OnToggleFullscreenModeMessage castedMessage = (OnToggleFullscreenModeMessage) message;
                if (castedMessage.isFullScreenEnabled()) {
                    eventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (fullScreenHandler != null) {
                                fullScreenHandler.onFullScreenEnter();
                            }
                        }
                    });
                } else {
                    eventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (fullScreenHandler != null) {
                                fullScreenHandler.onFullScreenExit();
                            }
                        }
                    });
                }
            } else if (type == MessageType.OnShowColorDialog) {
                OnShowColorDialogMessage onShowColorDialogMessage = (OnShowColorDialogMessage) message;
                dialogHandlerDelegate.handle(Browser.this, eventQueue, onShowColorDialogMessage, new Callback<Message>() {
                    @Override
                    public void invoke(Message value) {
                        send(value);
                    }
                });
            } else if (type == MessageType.OnGetDefaultMediaStreamDevice) {
                OnGetDefaultMediaStreamDeviceMessage onGetDefaultMediaStreamDeviceMessage = (OnGetDefaultMediaStreamDeviceMessage) message;
                try {
                    List<MediaStreamDevice> devices =
                            MediaStreamDeviceParser.parse(onGetDefaultMediaStreamDeviceMessage.getDevices());
                    MediaStreamType mediaStreamType = MediaStreamDeviceParser.toMediaStreamType(onGetDefaultMediaStreamDeviceMessage.getMediaType());

                    MediaStreamDeviceRequest request =
                            new MediaStreamDeviceRequest(mediaStreamType,
                                    devices,
                                    0);
                    MediaStreamDeviceProvider provider = mediaStreamDeviceManager.getMediaStreamDeviceProvider();
                    if (provider == null) {
                        // With no provider, the message's device index is left as the native side
                        // sent it.
                        return;
                    }
                    try {
                        provider.onRequestDefaultDevice(request);
                        // If the provider picked a device not in the parsed list, or none, indexOf
                        // gives -1.
                        onGetDefaultMediaStreamDeviceMessage.setDeviceIndex(devices.indexOf(request.getDefaultMediaStreamDevice()));
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "The MediaStreamDeviceProvider.onRequestDefaultDevice" +
                                "() method has thrown exception: ", e);
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Failed to process OnGetDefaultMediaStreamDevice message", ex);
                }
            }
        }
    }

    /**
     * Attaches this browser to each new render channel with its browser id, moving the script
     * listener off the old channel so messages are not handled twice.
     */
    private class RenderChannelAdapter extends IPCChannelAdapter {

        public void onChannelAdded(Channel channel) {
            ChannelType channelType = channel.getType();
            boolean isRenderChannel = channelType == ChannelType.Render;
            boolean browserIdMatched = channel.getBrowserId() == browserChannel.getBrowserId();
            if (isRenderChannel && browserIdMatched) {
                // Holds the browser monitor, so synchronized methods never see the swap half done.
                synchronized (Browser.this) {
                    if (renderChannel != null) {
                        renderChannel.removeChannelListener(renderMessageListener);
                    }
                    renderChannel = channel;
                    renderChannel.addChannelListener(renderMessageListener);
                }
            }
        }
    }

    /**
     * Handles render-channel messages. These are handled synchronously on the IPC thread because
     * the replies are written into the messages themselves.
     */
    private class ScriptChannelListener implements ChannelListener {
        public void onMessageReceived(Message message) {
            MessageType type = message.getType();
            if (type == MessageType.OnHandleLoadMessage) {

                /*
                * Asks the LoadHandler whether the load should be canceled and stores the answer
                * in the OnHandleLoadMessage.
                * */
                OnHandleLoadMessage onHandleLoadMessage = (OnHandleLoadMessage) message;

                final LoadHandler loadHandler = getLoadHandler();

                // With no LoadHandler the message is left as received, and the load goes ahead
                // unless the native default says otherwise.
                if (loadHandler != null) {
                    String url = onHandleLoadMessage.getURL();
                    LoadParams.LoadType loadType = LoadParams.LoadType.valueOf(onHandleLoadMessage.getLoadType());
                    LoadParams.LoadPolicy loadPolicy = LoadParams.LoadPolicy.valueOf(onHandleLoadMessage.getLoadPolicy());

                    try {
                        // back/forward navigation is decided by canNavigateOnBackspace().
                        if (onHandleLoadMessage.isBackForward()) {
                            // Back/forward loads go only to canNavigateOnBackspace. onLoad is
                            // never asked about them.
                            onHandleLoadMessage.setCancel(!loadHandler.canNavigateOnBackspace());
                        } else {
                            LoadParams loadParams = new LoadParams(url,
                                    loadType,
                                    loadPolicy,
                                    onHandleLoadMessage.isRedirect());
                            boolean cancel = loadHandler.onLoad(loadParams);
                            onHandleLoadMessage.setCancel(cancel);
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "The LoadHandler.onLoad() method has thrown exception: ", e);
                    }

                }
            } else if (type == MessageType.OnDidCreateScriptContext) {
                OnDidCreateScriptContextMessage castedMessage = (OnDidCreateScriptContextMessage) message;
                long frameId = castedMessage.getFrameId();
                long worldId = castedMessage.getWorldId();

                // A context already registered for the same frame and world is disposed first, so
                // a reload never leaves two live contexts under one key.
                JSContext context = jsContexts.findContext(frameId, worldId);
                if (context != null) {
                    jsContexts.removeContext(context);
                    context.dispose();
                }

                // The new context is bound to whichever render channel is current when the message
                // arrives.
                JSContext newContext = new JSContext(renderChannel, frameId, worldId, castedMessage.getContextPtr());
                jsContexts.addContext(newContext);
                fireScriptContextCreated(newContext);
            } else if (type == MessageType.OnDidRemoveScriptContext) {
                OnDidRemoveScriptContextMessage castedMessage = (OnDidRemoveScriptContextMessage) message;
                long frameId = castedMessage.getFrameId();
                long worldId = castedMessage.getWorldId();
                JSContext context =
                        jsContexts.findContext(frameId, worldId);
                if (context != null) {
                    jsContexts.removeContext(context);
                    context.dispose();
                    // The context is disposed before listeners hear of it, so they should not try
                    // to use it.
                    fireScriptContextDestroyed(context);
                }
            }
        }

        private void fireScriptContextDestroyed(JSContext context) {
            ScriptContextEvent event = new ScriptContextEvent(Browser.this, context);
            for (ScriptContextListener listener : getScriptContextListeners()) {
                // Each listener is isolated, so one that throws does not stop the others. These
                // calls run on the IPC thread, not on eventQueue.
                try {
                    listener.onScriptContextDestroyed(event);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "The ScriptContextListener" +
                            ".onScriptContextDestroyed() " + "method has thrown exception: ", e);
                }
            }
        }

        private void fireScriptContextCreated(JSContext context) {
            ScriptContextEvent event = new ScriptContextEvent(Browser.this, context);
            for (ScriptContextListener listener : getScriptContextListeners()) {
                try {
                    listener.onScriptContextCreated(event);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "The ScriptContextListener" +
                            ".onScriptContextCreated() " + "method has thrown exception: ", e);
                }
            }
        }
    }
}

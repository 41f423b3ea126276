/*
 * Routes each message from the library to the part of the process that handles it, keyed on the
 * message type, and logs any type without a case. The constructor builds the shared Storage,
 * Network, Render, Loader and PageTools parts and publishes the process and storage through static
 * fields before Popups.start runs. onMessage looks up the connection's BrowserState, then either
 * answers at once from that state or hands the message on. History and preference answers read
 * that state under the browser's lock.
 */
package standin;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.BeforeDisposeBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CanGoBackMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CanGoForwardMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CanGoToOffsetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ExecuteCommandMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FindTextMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetCurrentEntryIndexMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetEntryCountMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetEntryMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetFramesIdsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetHTMLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetRemoteDebuggingURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetSelectedHTMLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetSelectedTextMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetTitleMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetWebPreferencesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetZoomLevelMessage;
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
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.NotifyContextMenuMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnSearchCompleteMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.PingMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RemoveEntryAtIndexMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SaveWebPageMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetAudioMutedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetDefaultZoomLevelMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetZoomLevelMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetZoomMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.StopFindingMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.UpdateWebPreferencesMessage;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): what it
 * does with each message the library sends, one case per message type. A request the library
 * posts is answered with a message of the same type and uid whose fields are computed from the
 * request and from the state earlier messages left. Types without a case are only logged; each
 * later job adds its own cases here.
 */
final class Dispatch implements Connection.Handler {

    private final ChromiumStandIn process;
    private final Storage storage = new Storage();
    private final Network network;
    private final Render render = new Render();
    private final Loader loader;
    private final PageTools tools;

    Dispatch(ChromiumStandIn process) {
        this.process = process;
        this.network = new Network(process, storage);
        this.loader = new Loader(process, network);
        this.tools = new PageTools(process);
        PageFeatures.process = process;
        Storage.instance = storage;
        Popups.start(process, loader);
    }

    @Override
    public void onMessage(Connection channel, Message message) {
        BrowserState browser = process.browser(channel);
        switch (message.getType()) {
            case CreateBrowser:
                storage.contextCreated((CreateBrowserMessage) message);
                ClientCertificates.contextCreated((CreateBrowserMessage) message);
                network.contextCreated(channel, (CreateBrowserMessage) message);
                process.openBrowser((CreateBrowserMessage) message);
                break;
            case Shutdown:
                process.shutdown();
                break;
            case LoadURL:
                loader.loadURL(browser, channel, (LoadURLMessage) message);
                break;
            case GetURL:
                channel.send(new GetURLMessage(message.getUID(), browser.url));
                break;
            case GetTitle:
                channel.send(new GetTitleMessage(message.getUID(), browser.title));
                break;
            case Ping:
                channel.send(new PingMessage(message.getUID(),
                        browser != null && !browser.disposing));
                break;
            case BeforeDisposeBrowser:
                browser.disposing = true;
                channel.send(new BeforeDisposeBrowserMessage(message.getUID()));
                break;
            case DisposeBrowser:
                process.closeBrowser(browser);
                break;
            case GetCookies: case ModifyCookies: case FlushCookies: case ClearCache:
            case GetWebStorageLength: case GetWebStorageKey: case GetWebStorageItem:
            case SetWebStorageItem: case RemoveWebStorageItem: case ClearWebStorage:
            case ContainsWebStorageKey:
                storage.onMessage(browser, channel, message);
                break;
            case SetNetworkDelegateConfig: case CloseAuthDialog: case AllowCertificateErrorMessage:
                network.onMessage(channel, message);
                break;
            case LoadHTML:
                loader.loadData(browser, (LoadDataMessage) message);
                break;
            case Reload:
            case ReloadIgnoringCache:
                loader.reload(browser, Storage.<Boolean>field(message, "checkForRepost"));
                break;
            case Stop:
                loader.stop(browser);
                break;
            case IsLoading:
                channel.send(new IsLoadingMessage(message.getUID(), browser.loading));
                break;
            case GetHTML:
                channel.send(new GetHTMLMessage(message.getUID(),
                        ((GetHTMLMessage) message).getFrameId(),
                        PageTools.html(browser, ((GetHTMLMessage) message).getFrameId())));
                break;
            case GoBack:
                loader.goToOffset(browser, -1);
                break;
            case GoForward:
                loader.goToOffset(browser, 1);
                break;
            case GoToOffset:
                loader.goToOffset(browser, ((GoToOffsetMessage) message).getOffset());
                break;
            case GoToIndex:
                loader.goToIndex(browser, ((GoToIndexMessage) message).getIndex());
                break;
            case CanGoBack:
                channel.send(new CanGoBackMessage(message.getUID(), entry(browser, -1) != null));
                break;
            case CanGoForward:
                channel.send(new CanGoForwardMessage(message.getUID(), entry(browser, 1) != null));
                break;
            case CanGoToOffset:
                int offset = ((CanGoToOffsetMessage) message).getOffset();
                channel.send(new CanGoToOffsetMessage(message.getUID(), offset,
                        entry(browser, offset) != null));
                break;
            case GetEntryCount:
                channel.send(new GetEntryCountMessage(message.getUID(), browser.history.size()));
                break;
            case GetCurrentEntryIndex:
                channel.send(new GetCurrentEntryIndexMessage(message.getUID(),
                        browser.historyIndex));
                break;
            case GetEntry:
                getEntry(browser, channel, (GetEntryMessage) message);
                break;
            case RemoveEntryAtIndex:
                int index = ((RemoveEntryAtIndexMessage) message).getIndex();
                channel.send(new RemoveEntryAtIndexMessage(message.getUID(), index,
                        Loader.removeEntry(browser, index)));
                break;
            case FindText:
                FindTextMessage find = (FindTextMessage) message;
                int[] result = PageTools.find(browser, find);
                channel.send(new OnSearchCompleteMessage(uid(), find.getRequestId(), result[0],
                        result[1]));
                break;
            case StopFinding:
                PageTools.stopFinding(browser, ((StopFindingMessage) message).getAction());
                break;
            case GetSelectedText:
                long textFrame = ((GetSelectedTextMessage) message).getFrameId();
                channel.send(new GetSelectedTextMessage(message.getUID(), textFrame,
                        PageTools.selectedText(browser, textFrame)));
                break;
            case GetSelectedHTML:
                long htmlFrame = ((GetSelectedHTMLMessage) message).getFrameId();
                channel.send(new GetSelectedHTMLMessage(message.getUID(), htmlFrame,
                        PageTools.selectedHTML(browser, htmlFrame)));
                break;
            case GetFramesIds:
                long parent = ((GetFramesIdsMessage) message).getFrameId();
                channel.send(new GetFramesIdsMessage(message.getUID(),
                        PageTools.framesIds(browser, parent), parent));
                break;
            case IsFrameExists:
                long frame = ((IsFrameExistsMessage) message).getFrameId();
                channel.send(new IsFrameExistsMessage(message.getUID(), frame,
                        PageTools.isFrameExists(browser, frame)));
                break;
            case IsCommandEnabled:
                Storage.set(message, "result", PageTools.isCommandEnabled(browser,
                        browser.mainFrameId, ((IsCommandEnabledMessage) message).getCommand()));
                channel.send(message);
                break;
            case ExecuteCommand:
                ExecuteCommandMessage command = (ExecuteCommandMessage) message;
                Storage.set(message, "result", PageTools.executeCommand(browser,
                        command.getFrameId(), command.getCommand()));
                channel.send(message);
                break;
            case SetZoomLevel:
                tools.setZoomLevel(browser, ((SetZoomLevelMessage) message).getZoomLevel());
                break;
            case SetZoom:
                tools.zoom(browser, ((SetZoomMessage) message).getZoomFlag());
                break;
            case GetZoomLevel:
                channel.send(new GetZoomLevelMessage(message.getUID(), tools.zoomLevel(browser)));
                break;
            case SetDefaultZoomLevel:
                SetDefaultZoomLevelMessage zoom = (SetDefaultZoomLevelMessage) message;
                process.setDefaultZoomLevel(zoom.getBrowserContextId(), zoom.getZoomLevel());
                channel.send(message);
                break;
            case SetAudioMuted:
                browser.audioMuted = ((SetAudioMutedMessage) message).isAudioMuted();
                break;
            case IsAudioMuted:
                channel.send(new IsAudioMutedMessage(message.getUID(), browser.audioMuted));
                break;
            case IsAudioPlaying:
                channel.send(new IsAudioPlayingMessage(message.getUID(),
                        PageTools.isAudioPlaying(browser)));
                break;
            case UpdateWebPreferences:
                updatePreferences(browser, (UpdateWebPreferencesMessage) message);
                break;
            case GetWebPreferences:
                getPreferences(browser, channel, message);
                break;
            case SaveWebPage:
                Storage.set(message, "result", PageTools.save(browser, (SaveWebPageMessage) message));
                channel.send(message);
                break;
            case GetRemoteDebuggingURL:
                channel.send(new GetRemoteDebuggingURLMessage(message.getUID(),
                        tools.remoteDebuggingURL(browser)));
                break;
            case SetBounds: case Focus: case Unfocus:
            case ForwardMouse: case ForwardMouseWheel: case ForwardKeyboard:
                render.onMessage(browser, channel, message);
                break;
            case ExecuteJavaScript: case JSGet: case JSSet: case JSHas: case JSRemove:
            case JSGetKeys: case JSNewObject: case JSInvokeFunction:
                Scripting.onMessage(browser, channel, message);
                break;
            case GetDocument: case GetDocumentElement: case GetNodeData: case SetNodeValue:
            case GetNodeSibling: case NodeEquals: case GetTextContent: case SetTextContent:
            case ElementGetSet: case GetElements: case QuerySelectorAll: case CreateElement:
            case CreateTextNode: case AppendChildNode: case InsertChildNode: case ReplaceChildNode:
            case RemoveChildNode: case DOMSelect: case DOMOption: case DOMFormControl:
            case GetNodeAtPoint: case EvaluateXPath: case GetXPathRequestResult: case SimulateClick:
                Dom.onMessage(browser, channel, message);
                break;
            // B9: downloads, the context menu, plugins, media devices and the spell checker.
            case DownloadTargetDetermined: case ChangeDownloadState:
                Downloads.onMessage(message);
                break;
            case NotifyContextMenu:
                ContextMenus.onMessage(browser, (NotifyContextMenuMessage) message, loader);
                break;
            case GetPlugins: case IsNPAPIPluginsSupported: case GetMediaStreamDevices:
                PageFeatures.onMessage(channel, message);
                break;
            case EnableSpellchecker: case IsSpellcheckerEnabled: case GetSpellcheckerLanguage:
            case SetSpellcheckerLanguage: case AddWordToDictionary: case ReplaceMisspelledWord:
                SpellChecker.onMessage(browser, channel, message);
                break;
            // B9: the DialogHandler's and the PrintHandler's answers, printing (Dialogs, Printing).
            case CloseJavaScriptDialog: case FilesSelectedInChooser: case ColorDialogColorSelected:
            case CloseClientCertificate: case ContinuePendingReload: case CancelPendingReload:
                Dialogs.onMessage(browser, message);
                break;
            case Print: case RequestPrintSettingsReply:
                Printing.onMessage(browser, message);
                break;
            default:
                ChromiumStandIn.log("no case for " + message + " on " + channel);
        }
    }

    /**
     * The history entry at the offset from the current one; null outside the history.
     */
    private static BrowserState.HistoryEntry entry(BrowserState browser, int offset) {
        synchronized (browser) {
            int index = browser.historyIndex + offset;
            return index >= 0 && index < browser.history.size() ? browser.history.get(index) : null;
        }
    }

    private static void getEntry(BrowserState browser, Connection channel, GetEntryMessage message) {
        GetEntryMessage.Flag flag = GetEntryMessage.Flag.values()[message.getFlag()];
        int indexOffset = message.getIndexOffset();
        BrowserState.HistoryEntry entry;
        synchronized (browser) {
            int index = flag == GetEntryMessage.Flag.AT_INDEX ? indexOffset
                    : flag == GetEntryMessage.Flag.AT_OFFSET ? browser.historyIndex + indexOffset
                    : browser.historyIndex;
            entry = index >= 0 && index < browser.history.size() ? browser.history.get(index) : null;
        }
        channel.send(entry == null ? new GetEntryMessage(message.getUID(), flag, indexOffset)
                : new GetEntryMessage(message.getUID(), flag, indexOffset, true, entry.url,
                entry.title, entry.timestamp, entry.url, 0, entry.httpStatusCode, entry.originalURL));
    }

    private static void updatePreferences(BrowserState browser, UpdateWebPreferencesMessage message) {
        synchronized (browser) {
            BrowserPreferences preferences = browser.preferences;
            preferences.setDefaultEncoding(message.getDefaultEncoding());
            preferences.setJavaScriptEnabled(message.isJavaScriptEnabled());
            preferences.setJavaScriptCanOpenWindowsAutomatically(
                    message.isJavaScriptCanOpenWindowsAutomatically());
            preferences.setLoadsImagesAutomatically(message.isLoadsImagesAutomatically());
            preferences.setImagesEnabled(message.isImagesEnabled());
            preferences.setPluginsEnabled(message.isPluginsEnabled());
            preferences.setAllowScriptsToCloseWindows(message.isAllowScriptsToCloseWindows());
            preferences.setJavaScriptCanAccessClipboard(message.isJavaScriptCanAccessClipboard());
            preferences.setLocalStorageEnabled(message.isLocalStorageEnabled());
            preferences.setDatabasesEnabled(message.isDatabasesEnabled());
            preferences.setWebAudioEnabled(message.isWebAudioEnabled());
            preferences.setApplicationCacheEnabled(message.isApplicationCacheEnabled());
            preferences.setAllowDisplayingInsecureContent(message.isAllowDisplayingInsecureContent());
            preferences.setAllowRunningInsecureContent(message.isAllowRunningInsecureContent());
            preferences.setUnifiedTextcheckerEnabled(message.isUnifiedTextcheckerEnabled());
        }
    }

    private static void getPreferences(BrowserState browser, Connection channel, Message message) {
        synchronized (browser) {
            BrowserPreferences p = browser.preferences;
            channel.send(new GetWebPreferencesMessage(message.getUID(), p.getDefaultEncoding(),
                    p.isJavaScriptEnabled(), p.isJavaScriptCanOpenWindowsAutomatically(),
                    p.isLoadsImagesAutomatically(), p.isImagesEnabled(), p.isPluginsEnabled(),
                    p.isAllowScriptsToCloseWindows(), p.isJavaScriptCanAccessClipboard(),
                    p.isLocalStorageEnabled(), p.isDatabasesEnabled(), p.isWebAudioEnabled(),
                    p.isApplicationCacheEnabled(), p.isAllowDisplayingInsecureContent(),
                    p.isAllowRunningInsecureContent(), p.isUnifiedTextcheckerEnabled()));
        }
    }

    private static int uid() {
        return MessageUIDGenerator.generate();
    }
}

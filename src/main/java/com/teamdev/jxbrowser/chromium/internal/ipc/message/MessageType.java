/*
 * Maps each kind of message exchanged between the browser and rendering processes to a fixed
 * integer code and to the Message subclass that carries it, so a code written on one side can be
 * turned back into a type on the other. Codes above 500 are callbacks and all others are requests,
 * and only callbacks may carry the synchronous flag, which the constructor checks while the enum
 * is initialised. from(int) and from(Class) scan the constants linearly to resolve a code or a
 * class back to its constant, and the getters expose the three values fixed at construction.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Describe message types which can be transferred between browser and rendering process.<br/>
 * For unique Message class use {@link #getMessageClass()}
 *
 */
public enum MessageType {



    /**
     * Values up to 500 are requests.
     */
    CreateBrowser(0, CreateBrowserMessage.class),
    DisposeBrowser(1, DisposeBrowserMessage.class),
    ForwardMouse(2, ForwardMouseMessage.class),
    ForwardMouseWheel(3, ForwardMouseWheelMessage.class),
    ForwardKeyboard(4, ForwardKeyboardMessage.class),
    Focus(5, FocusMessage.class),
    LoadURL(6, LoadURLMessage.class),
    Unfocus(7, UnfocusMessage.class),
    SetBounds(8, SetBoundsMessage.class),
    Shutdown(9, ShutdownMessage.class),
    IsLoading(10, IsLoadingMessage.class),
    GetURL(11, GetURLMessage.class),
    GetTitle(12, GetTitleMessage.class),
    Stop(13, StopMessage.class),
    GoBack(14, GoBackMessage.class),
    GoForward(15, GoForwardMessage.class),
    CanGoBack(16, CanGoBackMessage.class),
    CanGoForward(17, CanGoForwardMessage.class),
    Reload(18, ReloadMessage.class),
    ReloadIgnoringCache(19, ReloadIgnoringCacheMessage.class),
    /**
     * The constant name differs from its class here, so from(LoadDataMessage.class) resolves to
     * LoadHTML and LoadHTML.getMessageClass() gives LoadDataMessage.
     */
    LoadHTML(20, LoadDataMessage.class),
    DisposePopup(21, DisposePopupMessage.class),
    SetZoomLevel(22, SetZoomLevelMessage.class),
    GetZoomLevel(23, GetZoomLevelMessage.class),
    SetZoom(24, SetZoomMessage.class),
    GetHTML(25, GetHTMLMessage.class),
    CloseJavaScriptDialog(26, CloseJavaScriptDialogMessage.class),
    ExecuteJavaScript(27, ExecuteJavaScriptMessage.class),
    CloseAuthDialog(28, CloseAuthDialogMessage.class),
    GetCookies(29, GetCookiesMessage.class),
    ModifyCookies(30, ModifyCookiesMessage.class),
    FlushCookies(31, FlushCookiesMessage.class),
    GetDocument(32, GetDocumentMessage.class),
    GetDocumentElement(33, GetDocumentElementMessage.class),
    /**
     * Codes are not contiguous: 34 and 35 are skipped here, as are 92, 94, 99, 113, 114, 527 and
     * 528 further down, so from(int) returns null for any of them.
     */
    ElementGetSet(36, ElementGetSetMessage.class),
    GetElements(37, GetElementsMessage.class),
    GetNodeData(38, GetNodeDataMessage.class),
    AddRemoveDOMEvents(39, AddRemoveDOMEventsListenerMessage.class),
    GetNodeAtPoint(40, GetNodeAtPointMessage.class),
    SaveWebPage(41, SaveWebPageMessage.class),
    ExecuteCommand(42, ExecuteCommandMessage.class),
    ClearCache(43, ClearCacheMessage.class),
    IsCommandEnabled(44, IsCommandEnabledMessage.class),
    SimulateClick(45, SimulateClickMessage.class),
    CloseClientCertificate(46, CloseClientCertificateMessage.class),
    AllowCertificateErrorMessage(47, AllowCertificateErrorMessage.class),
    CanGoToOffset(48, CanGoToOffsetMessage.class),
    GoToOffset(49, GoToOffsetMessage.class),
    GoToIndex(50, GoToIndexMessage.class),
    GetEntryCount(51, GetEntryCountMessage.class),
    GetCurrentEntryIndex(52, GetCurrentEntryIndexMessage.class),
    RemoveEntryAtIndex(53, RemoveEntryAtIndexMessage.class),
    GetEntry(54, GetEntryMessage.class),
    GetWebPreferences(55, GetWebPreferencesMessage.class),
    UpdateWebPreferences(56, UpdateWebPreferencesMessage.class),
    SetNodeValue(57, SetNodeValueMessage.class),
    CreateElement(58, CreateElementMessage.class),
    InsertChildNode(59, InsertChildNodeMessage.class),
    ReplaceChildNode(60, ReplaceChildNodeMessage.class),
    RemoveChildNode(61, RemoveChildNodeMessage.class),
    AppendChildNode(62, AppendChildNodeMessage.class),
    CreateTextNode(63, CreateTextNodeMessage.class),
    QuerySelector(64, QuerySelectorMessage.class),
    QuerySelectorAll(65, QuerySelectorAllMessage.class),
    GetRemoteDebuggingURL(66, GetRemoteDebuggingURLMessage.class),
    DragEnded(67, DragEndedMessage.class),
    DragTarget(68, DragTargetMessage.class),
    GetFramesIds(69, GetFramesIdsMessage.class),
    IsFrameExists(70, IsFrameExistsMessage.class),
    FindText(71, FindTextMessage.class),
    StopFinding(72, StopFindingMessage.class),
    ContinuePendingReload(73, ContinuePendingReloadMessage.class),
    CancelPendingReload(74, CancelPendingReloadMessage.class),
    SetNetworkDelegateConfig(75, SetNetworkDelegateConfigMessage.class),
    GetSelectedText(76, GetSelectedTextMessage.class),
    EvaluateXPath(77, EvaluateXPathMessage.class),
    GetXPathRequestResult(78, GetXPathRequestResultMessage.class),
    GetPlugins(79, GetPluginsMessage.class),
    Print(80, PrintMessage.class),
    RequestPrintSettingsReply(81, RequestPrintSettingsReplyMessage.class),
    SetDefaultZoomLevel(82, SetDefaultZoomLevelMessage.class),
    JSGet(83, JSGetMessage.class),
    JSHas(84, JSHasMessage.class),
    JSRemove(85, JSRemoveMessage.class),
    JSSet(86, JSSetMessage.class),
    ChangeDownloadState(87, ChangeDownloadStateMessage.class),
    JSNewObject(88, JSNewObjectMessage.class),
    JSInvokeFunction(89, JSInvokeFunctionMessage.class),
    DOMEventPreventDefault(90, DOMEventPreventDefaultMessage.class),
    DOMEventStopPropagation(91, DOMEventStopPropagationMessage.class),
    DOMForm(93, DOMFormMessage.class),
    Ping(95, PingMessage.class),
    DOMSelect(96, DOMSelectMessage.class),
    DOMFormControl(97, DOMFormControlMessage.class),
    DOMOption(98, DOMOptionMessage.class),
    DOMInput(100, DOMInputMessage.class),
    GetTextContent(101, GetTextContentMessage.class),
    SetTextContent(102, SetTextContentMessage.class),
    PrintToPDF(103, PrintToPDFMessage.class),
    RequestPDFPrintSettingsReply(104, RequestPDFPrintSettingsReplyMessage.class),
    ScreenChanged(105, ScreenChangedMessage.class),
    BeforeDisposeBrowser(106, BeforeDisposeBrowserMessage.class),
    FrameAttach(107, FrameAttachMessage.class),
    FrameSetBounds(108, FrameSetBoundsMessage.class),
    FrameFocus(109, FrameFocusMessage.class),
    FrameMoved(110, FrameMovedMessage.class),
    DownloadTargetDetermined(111, DownloadTargetDeterminedMessage.class),
    FilesSelectedInChooser(112, FilesSelectedInChooserMessage.class),
    GetDeviceScaleFactor(115, GetDeviceScaleFactorMessage.class),
    NotifyContextMenu(116, NotifyContextMenuMessage.class),
    GetWebStorageLength(117, GetWebStorageLengthMessage.class),
    GetWebStorageKey(118, GetWebStorageKeyMessage.class),
    GetWebStorageItem(119, GetWebStorageItemMessage.class),
    SetWebStorageItem(120, SetWebStorageItemMessage.class),
    RemoveWebStorageItem(121, RemoveWebStorageItemMessage.class),
    ClearWebStorage(122, ClearWebStorageMessage.class),
    ContainsWebStorageKey(123, ContainsWebStorageKeyMessage.class),
    IsNPAPIPluginsSupported(124, IsNPAPIPluginsSupportedMessage.class),
    JSGetKeys(125, JSGetKeysMessage.class),
    ReplaceMisspelledWord(126, ReplaceMisspelledWordMessage.class),
    EnableSpellchecker(127, EnableSpellCheckerMessage.class),
    IsSpellcheckerEnabled(128, IsSpellCheckerEnabledMessage.class),
    GetSpellcheckerLanguage(129, GetSpellCheckerLanguageMessage.class),
    SetSpellcheckerLanguage(130, SetSpellCheckerLanguageMessage.class),
    AddWordToDictionary(131, AddWordToDictionaryMessage.class),
    HidePopups(132, HidePopupsMessage.class),
    ColorDialogColorSelected(133, ColorDialogColorSelectedMessage.class),
    GetMediaStreamDevices(134, GetMediaStreamDevicesMessage.class),
    NodeEquals(135, NodeEqualsMessage.class),
    SetDragDropEnabled(136, SetDragDropEnabledMessage.class),
    GetNodeSibling(137, GetNodeSiblingMessage.class),
    SetAudioMuted(138, SetAudioMutedMessage.class),
    IsAudioMuted(139, IsAudioMutedMessage.class),
    IsAudioPlaying(140, IsAudioPlayingMessage.class),
    GetSelectedHTML(141, GetSelectedHTMLMessage.class),

    /**
     * Values greater than 500 are callbacks.
     */
    OnPaint(502, OnPaintMessage.class),
    OnCursorChange(503, OnCursorChangeMessage.class),
    OnRenderViewCreated(504, OnRenderViewCreatedMessage.class),
    OnRenderViewGone(505, OnRenderViewGoneMessage.class),
    OnRenderViewDestroyed(506, OnRenderViewDestroyedMessage.class),
    /**
     * A third argument of true marks the callback synchronous; the constructor accepts it only
     * because 507 is above 500.
     */
    OnShowPopupWidget(507, OnShowPopupWidgetMessage.class, true),
    OnDidStartProvisionalLoadForFrame(508, OnDidStartProvisionalLoadForFrameMessage.class),
    OnDidFinishLoad(509, OnDidFinishLoadMessage.class),
    OnDidFailProvisionalLoad(510, OnDidFailProvisionalLoadMessage.class),
    OnDidFailLoad(511, OnDidFailLoadMessage.class),
    OnDocumentAvailableInMainFrame(512, OnDocumentAvailableInMainFrameMessage.class),
    OnDocumentLoadedInFrame(513, OnDocumentLoadedInFrameMessage.class),
    OnTakeFocus(514, OnTakeFocusMessage.class),
    OnTitleChange(515, OnTitleChangeMessage.class),
    OnTooltipChange(516, OnTooltipChangeMessage.class),
    OnShouldCreateWebContents(517, OnShouldCreateWebContentsMessage.class, true),
    OnAddNewContents(518, OnAddNewContentsMessage.class, true),
    OnShowContextMenu(519, OnShowContextMenuMessage.class),
    OnZoomChanged(520, OnZoomChangedMessage.class),
    OnBeforeDownload(521, OnBeforeDownloadMessage.class),
    OnDownloadUpdated(522, OnDownloadUpdatedMessage.class),
    OnRunJavaScriptDialog(523, OnRunJavaScriptDialogMessage.class),
    OnRunAuthDialog(524, OnRunAuthDialogMessage.class),
    OnWindowClose(525, OnWindowCloseMessage.class),
    OnRunFileChooser(526, OnRunFileChooserMessage.class),
    OnHandleDOMEvent(529, OnHandleDOMEventMessage.class, true),
    OnConsoleMessage(530, OnConsoleMessage.class),
    OnHandleLoadMessage(531, OnHandleLoadMessage.class, true),
    OnHelloMessage(532, OnHelloMessage.class),
    OnStatusChangeMessage(533, OnStatusChangeMessage.class),
    OnCacheClearMessage(534, OnCacheClearMessage.class),
    OnSelectClientCertificateMessage(535, OnSelectClientCertificateMessage.class),
    OnAllowCertificateErrorMessage(536, com.teamdev.jxbrowser.chromium.internal.ipc.message.OnAllowCertificateErrorMessage.class),
    OnBeforeUrlRequest(537, OnBeforeURLRequestMessage.class, true),
    OnBeforeSendHeaders(538, OnBeforeSendHeadersMessage.class, true),
    OnHeadersReceived(539, OnHeadersReceivedMessage.class, true),
    OnSendHeaders(540, OnSendHeadersMessage.class),
    OnBeforeRedirect(541, OnBeforeRedirectMessage.class),
    OnResponseStarted(542, OnResponseStartedMessage.class),
    OnCompleted(543, OnCompletedMessage.class),
    OnPACScriptError(544, OnPACScriptErrorMessage.class),
    OnDidCommitProvisionalLoadForFrame(545, OnDidCommitProvisionalLoadForFrameMessage.class),
    OnStartDragging(546, OnStartDraggingMessage.class),
    OnSearchComplete(547, OnSearchCompleteMessage.class),
    OnFormRepostWarningShow(548, OnFormRepostWarningShowMessage.class),
    OnGetParentForWindowlessPlugin(549, OnGetParentForWindowlessPluginMessage.class, true),
    OnRequestPluginState(550, OnRequestPluginStateMessage.class, true),
    OnCanGetCookies(551, OnCanGetCookiesMessage.class, true),
    OnCanSetCookies(552, OnCanSetCookiesMessage.class, true),
    OnRequestPrintSettings(553, OnRequestPrintSettingsMessage.class),
    OnPrintingDone(554, OnPrintingDoneMessage.class),
    OnShouldBeginRequest(555, OnShouldBeginRequestMessage.class, true),
    OnRequestDestroyed(556, OnRequestDestroyedMessage.class),
    OnBeforeSendProxyHeaders(557, OnBeforeSendProxyHeadersMessage.class, true),
    OnDidCreateScriptContext(558, OnDidCreateScriptContextMessage.class, true),
    OnRequestPDFPrintSettings(559, OnRequestPDFPrintSettingsMessage.class),
    OnPDFPrintingDone(560, OnPDFPrintingDoneMessage.class),
    OnToggleFullscreen(561, OnToggleFullscreenModeMessage.class),
    OnShowFullscreenWidget(562, OnShowFullscreenWidgetMessage.class),
    OnFocused(563, OnFocusedMessage.class),
    OnHandleKeyEvent(564, OnHandleKeyEventMessage.class, true),
    OnHandleMouseEvent(565, OnHandleMouseEventMessage.class, true),
    OnKeyEvent(566, OnKeyEventMessage.class),
    OnInvokeJSJavaEvent(567, OnInvokeJSJavaMessage.class, true),
    OnDidRemoveScriptContext(568, OnDidRemoveScriptContextMessage.class, true),
    OnShowColorDialog(569, OnShowColorDialogMessage.class),
    OnGetDefaultMediaStreamDevice(570, OnGetDefaultMediaStreamDeviceMessage.class, true),
    OnVerifyCert(571, OnVerifyCertMessage.class, true),
    OnHandleGestureEvent(572, OnHandleGestureEventMessage.class, true),
    /**
     * A new constant needs a code and a class that no other constant uses, because from(int) and
     * from(Class) each return the first match in declaration order, which would hide a later
     * duplicate.
     */
    OnReceivedData(573, OnDataReceivedMessage.class);


    /**
     * Most constants use this form, which makes them asynchronous.
     */
    MessageType(int value, Class<? extends Message> messageClass) {
        this(value, messageClass, false);
    }

    /**
     * Runs once per constant while the enum class initialises, so the exception below would make
     * loading MessageType itself fail, surfacing as an ExceptionInInitializerError, rather than
     * failing a single lookup.
     */
    MessageType(int value, Class<? extends Message> messageClass, boolean synchronous) {
        this.value = value;
        this.synchronous = synchronous;
        this.messageClass = messageClass;
        // This check must come after value and synchronous are assigned, because isCallback and
        // isSynchronous read them; if it ran first, both would still be 0 and false, and a request
        // such as code 5 given true would pass unnoticed.
        if (!isCallback() && isSynchronous())
            throw new IllegalArgumentException("Only callbacks can use synchronous flag.");
    }


    /**
     * Gets the value of message type.
     *
     * @return Value of message type
     */
    public final int getValue() {
        // The code returned here is the number both processes use for the type; from(int) performs
        // the reverse lookup.
        return value;
    }

    /**
     * Checks if message with this type is a call back. Callbacks are message types with value greater than 500.
     *
     * @return <code>true</code> if this type represents callback, otherwise returns <code>false</code>
     */
    public final boolean isCallback() {
        // For example, OnPaint with 502 is a callback and GetSelectedHTML with 141 is a request.
        return value > 500;
    }

    /**
     * Checks if message with this type is synchronous. Synchronous callbacks are handled synchronously and native browser process waits they execution.
     *
     * @return <code>true</code> if message with this type is synchronous
     */
    public final boolean isSynchronous() {
        // True only for constants built with true in the three-argument constructor; since the
        // constructor rejects that for requests, a true result implies isCallback is also true.
        return synchronous;
    }

    /**
     * Gets unique Message class that represents this type.
     *
     * @return unique Message class that represents this type
     */
    public final Class<? extends Message> getMessageClass() {
        // from(Class) matches against this value, so it is the key for turning a message
        // instance's class back into its type.
        return this.messageClass;
    }

    /**
     * Returns the constant instance with the specified value.
     *
     * @param value integer value of MessageType
     * @return constant instance according to specified value
     */
    public static MessageType from(int value) {
        // Scans every constant in declaration order on each call, since values() returns a fresh
        // array each time, so the cost grows with the number of constants.
        for (MessageType type : MessageType.values())
            if (type.getValue() == value)
                return type;
        // An unassigned code, such as 34 or 1000, gives null rather than an exception, so callers
        // must check the result.
        return null;
    }

    /**
     * Returns the constant instance with unique Message class that represents this type.
     *
     * @return unique Message class which represent this type
     */
    public static MessageType from(Class<? extends Message> messageClass) {
        // Calls equals on the argument, so a null class throws NullPointerException before any
        // comparison succeeds.
        for (MessageType type : MessageType.values())
            if (messageClass.equals(type.getMessageClass()))
                return type;

        // Unlike from(int), a miss here throws, with the unmatched class name in the message.
        throw new IllegalArgumentException("Unsupported message type " + messageClass.getName());
    }

    /**
     * Returns the constant name, as Enum already does; being final, it also keeps any
     * constant-specific body from overriding it.
     */
    @Override
    public final String toString() {
        return name();
    }

    /* PRIVATE */

    private final int value;
    /**
     * False unless the three-argument constructor was given true, which it allows only for
     * callbacks.
     */
    private final boolean synchronous;
    /**
     * Each constant holds its own class.
     */
    private final Class<? extends Message> messageClass;
}

/*
 * Turns dialog requests that arrive as messages into calls on a DialogHandler that callers
 * install, and answers each request through the given callback with a reply message. Handler calls
 * run as tasks on the supplied EventQueue, not on the calling thread; when no handler is set, most
 * kinds of request get an immediate negative or default reply without queueing. The handler field
 * is the only shared state and is read both when a request arrives and, for some kinds, again
 * inside the queued task. A handler that throws is logged, and the request is answered as
 * cancelled or with its default.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.Callback;
import com.teamdev.jxbrowser.chromium.Certificate;
import com.teamdev.jxbrowser.chromium.CertificatesDialogParams;
import com.teamdev.jxbrowser.chromium.CloseStatus;
import com.teamdev.jxbrowser.chromium.ColorChooserParams;
import com.teamdev.jxbrowser.chromium.DialogHandler;
import com.teamdev.jxbrowser.chromium.DialogParams;
import com.teamdev.jxbrowser.chromium.FileChooserMode;
import com.teamdev.jxbrowser.chromium.FileChooserParams;
import com.teamdev.jxbrowser.chromium.HostPortPair;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.PromptDialogParams;
import com.teamdev.jxbrowser.chromium.ReloadPostDataParams;
import com.teamdev.jxbrowser.chromium.UnloadDialogParams;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CancelPendingReloadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseClientCertificateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseJavaScriptDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ColorDialogColorSelectedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CommonMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ContinuePendingReloadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FilesSelectedInChooserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunFileChooserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunJavaScriptDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnSelectClientCertificateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShowColorDialogMessage;

import java.awt.Color;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each handle method pairs one request message type with its reply type, and each reply carries a
 * freshly generated message UID.
 */
public class DialogHandlerDelegate {
    private static final Logger logger = LoggerProvider.getBrowserLogger();
    /**
     * Null means no handler is installed. It is read when a request arrives and again when the
     * queued task runs, so a change between the two is seen by the task.
     */
    private DialogHandler dialogHandler;

    public DialogHandler getDialogHandler() {
        return dialogHandler;
    }

    public void setDialogHandler(DialogHandler dialogHandler) {
        this.dialogHandler = dialogHandler;
    }

    /**
     * The handler check happens on the calling thread: with no handler, the dialog is answered as
     * failed at once and nothing is queued.
     */
    public void handle(
            final Browser browser, EventQueue eventQueue,
            final OnRunJavaScriptDialogMessage message,
            final Callback<Message> callback) {
        if (dialogHandler == null) {
            sendDialogReply(callback, message.getDialogID(), false);
            return;
        }
        final JavaScriptMessageType messageType = JavaScriptMessageType.from(
                message.getMessageType());
        switch (messageType) {
            case ALERT:
                // An alert offers no choice, so it is reported as successful once onAlert returns
                // normally.
                eventQueue.invokeLater(new Runnable() {
                    public void run() {
                        int dialogID = message.getDialogID();
                        String messageText = message.getMessageText();
                        String originURL = message.getOriginURL();
                        DialogParams params = new DialogParams(browser, originURL,
                                                               messageText);
                        try {
                            dialogHandler.onAlert(params);
                            sendDialogReply(callback, dialogID, true);
                        } catch (Exception e) {
                            sendDialogReply(callback, dialogID, false);
                            logger.log(
                                    Level.SEVERE,
                                    "The DialogHandler.onAlert() method has thrown exception: ",
                                    e);
                        }
                    }
                });
                break;
            case CONFIRM:
                eventQueue.invokeLater(new Runnable() {
                    public void run() {
                        int dialogID = message.getDialogID();
                        String messageText = message.getMessageText();
                        String originURL = message.getOriginURL();
                        DialogParams params = new DialogParams(browser, originURL,
                                                               messageText);
                        try {
                            CloseStatus status =
                                    dialogHandler.onConfirmation(params);
                            // A null CloseStatus counts as cancelled, the same as one whose
                            // isSuccess is false.
                            boolean success = (status != null) && status.isSuccess();
                            sendDialogReply(callback, dialogID, success);
                        } catch (Exception e) {
                            sendDialogReply(callback, dialogID, false);
                            logger.log(
                                    Level.SEVERE,
                                    "The DialogHandler.onConfirmation() method has thrown exception: ",
                                    e);
                        }
                    }
                });
                break;
            case PROMPT:
                eventQueue.invokeLater(new Runnable() {
                    public void run() {
                        int dialogID = message.getDialogID();
                        String originURL = message.getOriginURL();
                        String messageText = message.getMessageText();
                        String defaultPrompt =
                                message.getDefaultPromptText();
                        PromptDialogParams params = new PromptDialogParams(
                                browser, originURL, messageText,
                                defaultPrompt);
                        try {
                            CloseStatus status = dialogHandler.onPrompt(params);
                            boolean success = (status != null) && status.isSuccess();
                            // Whatever prompt text the params hold after onPrompt returns is sent,
                            // even when the dialog was cancelled. When no handler is set, or on an
                            // exception, the two-argument reply sends an empty string instead.
                            String promptText = params.getPromptText();
                            sendDialogReply(callback, dialogID, success,
                                            promptText);
                        } catch (Exception e) {
                            sendDialogReply(callback, dialogID, false);
                            logger.log(
                                    Level.SEVERE,
                                    "The DialogHandler.onPrompt() method has thrown exception: ",
                                    e);
                        }
                    }
                });
                break;
            case BEFORE_UNLOAD:
                eventQueue.invokeLater(new Runnable() {
                    public void run() {
                        int dialogID = message.getDialogID();
                        String messageText = message.getMessageText();
                        // The reload flag from the message is passed on so the handler can tell a
                        // reload from other ways of leaving the page.
                        boolean reload = message.isReload();
                        UnloadDialogParams params = new UnloadDialogParams(
                                browser, messageText, reload);
                        try {
                            CloseStatus status =
                                    dialogHandler.onBeforeUnload(params);
                            boolean success = (status != null) && status.isSuccess();
                            sendDialogReply(callback, dialogID, success);
                        } catch (Exception e) {
                            sendDialogReply(callback, dialogID, false);
                            logger.log(
                                    Level.SEVERE,
                                    "The DialogHandler.onBeforeUnload() method has thrown exception: ",
                                    e);
                        }
                    }
                });
                break;
            default:
                // An unknown type throws on the calling thread and no reply is sent for that
                // dialog.
                throw new RuntimeException(
                        "Unsupported message type: " + messageType);
        }
    }

    /**
     * Used for dialogs that return no text; the reply then carries an empty input string.
     */
    private static void sendDialogReply(Callback<Message> callback,
                                        int dialogID, boolean success) {
        sendDialogReply(callback, dialogID, success, "");
    }

    private static void sendDialogReply(Callback<Message> callback,
                                        int dialogID,
                                        boolean success,
                                        String input) {
        // The dialog ID ties the reply to its request, while the UID generated here identifies the
        // reply message itself.
        callback.invoke(
                new CloseJavaScriptDialogMessage(MessageUIDGenerator.generate(),
                                                 dialogID, success, input));
    }

    /**
     * Unlike the other handlers, this one is always queued, and the handler is checked only inside
     * the task. With no handler, the prebuilt empty reply is sent.
     */
    public void handle(final Browser browser, EventQueue eventQueue,
                       final OnRunFileChooserMessage message,
                       final Callback<Message> callback) {
        eventQueue.invokeLater(new Runnable() {
            public void run() {
                // This default reply keeps the requested mode with an empty selection, and it is
                // the one sent unless the handler reports success.
                FilesSelectedInChooserMessage response =
                        new FilesSelectedInChooserMessage(
                                MessageUIDGenerator.generate(),
                                message.getMode(), "");
                try {
                    if (dialogHandler != null) {
                        // valueOf throws IllegalArgumentException for a mode name it does not
                        // know, which the catch turns into the empty reply.
                        FileChooserMode mode = FileChooserMode.valueOf(
                                message.getMode());
                        FileChooserParams params =
                                new FileChooserParams(browser, mode,
                                                      message.getDefaultFileName());
                        CloseStatus result = dialogHandler.onFileChooser(params);
                        // A null CloseStatus throws NullPointerException here, and the catch then
                        // sends the empty reply.
                        if (result.isSuccess()) {
                            // A '|' is appended after every name, so the files "a.txt" and "b.txt"
                            // become "a.txt|b.txt|", and an empty selection gives "".
                            StringBuilder selectedFileNames = new StringBuilder();
                            for (String fileName : params.getSelectedFiles()) {
                                selectedFileNames.append(fileName);
                                selectedFileNames.append('|');
                            }
                            response = new FilesSelectedInChooserMessage(
                                    MessageUIDGenerator.generate(),
                                    message.getMode(),
                                    selectedFileNames.toString());
                        }
                    }
                } catch (Exception e) {
                    logger.log(
                            Level.SEVERE,
                            "The DialogHandler.onFileChooser() method has thrown exception: ",
                            e);
                }
                // Placed after the try block, so exactly one reply goes out whether the handler
                // succeeded, threw or was absent.
                callback.invoke(response);
            }
        });
    }

    /**
     * With no handler, the reply carrying only the dialog ID is sent on the calling thread.
     */
    public void handle(Browser browser, EventQueue eventQueue,
                       final OnShowColorDialogMessage message,
                       final Callback<Message> callback) {
        if (dialogHandler == null) {
            callback.invoke(new ColorDialogColorSelectedMessage(
                    MessageUIDGenerator.generate(), message.getDialogId()));
        } else {
            eventQueue.invokeLater(new Runnable() {
                public void run() {
                    try {
                        // dialogHandler is read again on the queue thread; if it was cleared after
                        // scheduling, the reply carries the dialog id alone, as with no handler.
                        if (dialogHandler != null) {
                            // The starting color is built from the message's four components.
                            // java.awt.Color throws IllegalArgumentException for any component
                            // outside 0 to 255, and the catch answers that with the ID-only reply.
                            Color initialColor = new Color(message.getRed(),
                                                           message.getGreen(),
                                                           message.getBlue(),
                                                           message.getAlpha());
                            ColorChooserParams params = new ColorChooserParams(
                                    initialColor);
                            CloseStatus status = dialogHandler.onColorChooser(
                                    params);
                            boolean success = (status != null) && status.isSuccess();
                            // On cancel, or a null status, the starting color is sent back
                            // unchanged; only on success is the color the handler left in params
                            // used.
                            Color selectedColor = success ? params.getColor() :
                                                  initialColor;

                            callback.invoke(new ColorDialogColorSelectedMessage(
                                    MessageUIDGenerator.generate(),
                                    message.getDialogId(),
                                    selectedColor.getRed(),
                                    selectedColor.getGreen(),
                                    selectedColor.getBlue(),
                                    selectedColor.getAlpha()));
                        } else {
                            callback.invoke(new ColorDialogColorSelectedMessage(
                                    MessageUIDGenerator.generate(), message.getDialogId()));
                        }
                    } catch (Exception e) {
                        // An exception from the handler or from building the color gets the same
                        // ID-only reply as having no handler.
                        callback.invoke(new ColorDialogColorSelectedMessage(
                                MessageUIDGenerator.generate(),
                                message.getDialogId()));
                        logger.log(Level.SEVERE,
                                   "The DialogHandler.onColorChooser() method has thrown exception: ",
                                   e);
                    }
                }
            });
        }
    }

    /**
     * A selected index of -1 means no certificate was chosen; it is sent when there is no handler,
     * on cancel and on any exception.
     */
    public void handle(final Browser browser, EventQueue eventQueue,
                       final OnSelectClientCertificateMessage message,
                       final Callback<Message> callback) {
        if (dialogHandler == null) {
            callback.invoke(
                    new CloseClientCertificateMessage(
                            MessageUIDGenerator.generate(),
                            message.getDialogID(), -1));
        } else {
            eventQueue.invokeLater(new Runnable() {
                public void run() {
                    try {
                        boolean proxy = message.isProxy();
                        HostPortPair hostPort = HostPortPair.fromString(
                                message.getHostPort());
                        String certificates = message.getCertificates();
                        // The certificate string is decoded into a list here, and that list is
                        // what the handler chooses from.
                        List<Certificate> certificatesList =
                                CertificateFactory.certificatesFromString(
                                        certificates);
                        int selectedIndex = -1;
                        CertificatesDialogParams params = new CertificatesDialogParams(
                                browser, proxy, hostPort, certificatesList);
                        CloseStatus status =
                                dialogHandler.onSelectCertificate(params);
                        // A null status throws NullPointerException here, and the catch then
                        // replies with -1.
                        if (status.isSuccess()) {
                            Certificate selectedCertificate =
                                    params.getSelectedCertificate();
                            // The reply carries a position, not a certificate. indexOf compares
                            // with equals and gives -1 when the selection is null or not in the
                            // list, and the position refers to the list that params returns.
                            selectedIndex = params.getCertificates().indexOf(
                                    selectedCertificate);
                        }
                        callback.invoke(new CloseClientCertificateMessage(
                                MessageUIDGenerator.generate(),
                                message.getDialogID(), selectedIndex));
                    } catch (Exception e) {
                        callback.invoke(new CloseClientCertificateMessage(
                                MessageUIDGenerator.generate(),
                                message.getDialogID(), -1));
                        logger.log(Level.SEVERE,
                                   "The DialogHandler.onSelectCertificate() method has thrown exception: ",
                                   e);
                    }
                }
            });
        }
    }

    /**
     * The post data is sent again only when the handler returns a successful status. No handler, a
     * cancel or an exception all cancel the pending reload.
     */
    public void handleReloadPostData(final Browser browser, EventQueue eventQueue,
                                     final Callback<Message> callback) {
        if (dialogHandler == null) {
            callback.invoke(new CancelPendingReloadMessage(
                    MessageUIDGenerator.generate()));
        } else {
            eventQueue.invokeLater(new Runnable() {
                public void run() {
                    CommonMessage message;
                    // The cancel reply is built before the handler runs so that the catch path has
                    // a reply ready to send.
                    message = new CancelPendingReloadMessage(
                            MessageUIDGenerator.generate());
                    try {
                        ReloadPostDataParams params = new ReloadPostDataParams(
                                browser);
                        CloseStatus status =
                                dialogHandler.onReloadPostData(params);
                        if (status.isSuccess()) {
                            message = new ContinuePendingReloadMessage(
                                    MessageUIDGenerator.generate());
                        }
                        callback.invoke(message);
                    } catch (Exception e) {
                        callback.invoke(message);
                        logger.log(Level.SEVERE,
                                   "The DialogHandler.onReloadPostData() method has thrown exception: ",
                                   e);
                    }
                }
            });
        }
    }
}

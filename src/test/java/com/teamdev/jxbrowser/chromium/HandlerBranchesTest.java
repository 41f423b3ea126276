/*
 * Drives DialogHandlerDelegate and PrintSettingsRequestHandler directly with hand-built IPC
 * messages, a Mockito-mocked Browser and a fixed event queue, collecting each dialog reply through
 * replies::add. Each dialog test sends several requests, then reads the replies with next in the
 * same order, so its assertions rely on the delegate answering in request order, including the
 * file chooser reply that passes through the queue. The print test puts a map into Browser's
 * private printJobs field by reflection and reads the single reply through an ArgumentCaptor on
 * send.
 */
package com.teamdev.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.teamdev.jxbrowser.chromium.internal.DialogHandlerDelegate;
import com.teamdev.jxbrowser.chromium.internal.EventQueue;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CancelPendingReloadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseClientCertificateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseJavaScriptDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ColorDialogColorSelectedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FilesSelectedInChooserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRequestPrintSettingsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunFileChooserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunJavaScriptDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnSelectClientCertificateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShowColorDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RequestPrintSettingsReplyMessage;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/**
 * The branches the dialog and print flows rest on: every question gets exactly one answer, and
 * what counts as cancelled.
 */
class HandlerBranchesTest {

    /**
     * Comma-separated certificate description passed as the last argument of the client
     * certificate request; the tests do not read its fields.
     */
    private static final String CERTIFICATE = "Ann,Ann,1,0,0,CN=Ann,CN=Ann,";

    /**
     * JUnit makes a new instance per test, so each test starts with an empty reply queue.
     */
    private final BlockingQueue<Message> replies = new LinkedBlockingQueue<>();
    /**
     * Unstubbed calls on the mock return defaults such as null or false.
     */
    private final Browser browser = mock(Browser.class);
    private final EventQueue queue = EventQueue.createFixedEventQueue("Test Dialogs");
    private final DialogHandlerDelegate delegate = new DialogHandlerDelegate();

    @Test
    void withoutHandlerEveryDialogIsCancelled() throws Exception {
        // No handler is set, so each request takes the delegate's default answer.
        delegate.handle(browser, queue, confirm(), replies::add);
        delegate.handle(browser, queue, new OnShowColorDialogMessage(3, 8, 1, 2, 3, 255),
                replies::add);
        delegate.handle(browser, queue, certificates(), replies::add);
        delegate.handleReloadPostData(browser, queue, replies::add);
        // the file chooser's answer alone goes through the queue
        delegate.handle(browser, queue, new OnRunFileChooserMessage(2, 1, "", "", ""),
                replies::add);
        // Defaults in request order: confirm fails, the color comes back with alpha 0, the
        // certificate index is -1, the reload is cancelled and the chooser selects an empty
        // string.
        assertEquals(false, ((CloseJavaScriptDialogMessage) next()).isSuccess());
        assertEquals(0, ((ColorDialogColorSelectedMessage) next()).getAlpha());
        assertEquals(-1, ((CloseClientCertificateMessage) next()).getCertificateIndex());
        assertTrue(next() instanceof CancelPendingReloadMessage);
        assertEquals("", ((FilesSelectedInChooserMessage) next()).getSelectedFiles());
    }

    @Test
    void nullCancelledOrForeignAnswersCountAsCancelled() throws Exception {
        // Each stub changes its params and then returns a status, to show which changes the
        // delegate keeps; onConfirmation is not stubbed, so the mock returns null for it.
        DialogHandler handler = mock(DialogHandler.class);
        when(handler.onPrompt(any())).thenAnswer(call -> {
            call.getArgument(0, PromptDialogParams.class).setPromptText("typed");
            return CloseStatus.CANCEL;
        });
        when(handler.onColorChooser(any())).thenAnswer(call -> {
            call.getArgument(0, ColorChooserParams.class).setColor(Color.RED);
            return CloseStatus.CANCEL;
        });
        when(handler.onSelectCertificate(any())).thenAnswer(call -> {
            call.getArgument(0, CertificatesDialogParams.class).setSelectedCertificate(
                    new Certificate("Bob", "Bob", true, 0, 0, "", ""));
            return CloseStatus.OK;
        });
        delegate.setDialogHandler(handler);
        delegate.handle(browser, queue, confirm(), replies::add);
        // A prompt with default text; its reply is the second one read below.
        delegate.handle(browser, queue, new OnRunJavaScriptDialogMessage(4, 9, "about:blank", "",
                2, "Name?", "ann", false), replies::add);
        delegate.handle(browser, queue, new OnShowColorDialogMessage(5, 8, 1, 2, 3, 255),
                replies::add);
        delegate.handle(browser, queue, certificates(), replies::add);
        // null from onConfirmation
        assertEquals(false, ((CloseJavaScriptDialogMessage) next()).isSuccess());
        CloseJavaScriptDialogMessage prompt = (CloseJavaScriptDialogMessage) next();
        // The cancelled prompt still carries the text the handler typed, with success false.
        assertEquals("false typed", prompt.isSuccess() + " " + prompt.getUserInput());
        ColorDialogColorSelectedMessage color = (ColorDialogColorSelectedMessage) next();
        // CANCEL discards the handler's red, so the reply keeps the requested 1, 2 and 3.
        assertEquals("1 2 3", color.getRed() + " " + color.getGreen() + " " + color.getBlue());
        // The handler picked a certificate not among those offered, so even with OK the index is
        // -1.
        assertEquals(-1, ((CloseClientCertificateMessage) next()).getCertificateIndex());
    }

    @Test
    void printHandlerReturningNullCancelsWithItsMargins() throws Exception {
        Map<Integer, PrintJob> printJobs = new HashMap<>();
        // A Mockito mock is built without running field initializers, so the printJobs map is set
        // by hand for the handler to use.
        Field field = Browser.class.getDeclaredField("printJobs");
        field.setAccessible(true);
        field.set(browser, printJobs);
        // The handler sets margins and then returns null instead of a job.
        browser.printHandler = job -> {
            job.getPrintSettings().setPageMargins(new PageMargins(0, 0, 10, 20, 30, 40));
            return null;
        };
        // run is called on the test thread, so the reply is sent before verify looks for it.
        new PrintSettingsRequestHandler(browser, new OnRequestPrintSettingsMessage(1, 5, "Desk",
                0, 0, 0, 0, 0, 0, 0, false, false, false, 1, 2, 0, true, "")).run();
        ArgumentCaptor<RequestPrintSettingsReplyMessage> reply =
                ArgumentCaptor.forClass(RequestPrintSettingsReplyMessage.class);
        verify(browser).send(reply.capture());
        RequestPrintSettingsReplyMessage sent = reply.getValue();
        // A null job cancels, yet the reply has margin type 3 and the custom margins, read top,
        // left, right, bottom as the last four PageMargins arguments 10, 20, 30 and 40.
        assertEquals("true 3 10 20 30 40", sent.isCancel() + " " + sent.getMarginType() + " "
                + sent.getCustomMarginTop() + " " + sent.getCustomMarginLeft() + " "
                + sent.getCustomMarginRight() + " " + sent.getCustomMarginBottom());
        // No print job is kept for a cancelled request.
        assertTrue(printJobs.isEmpty());
    }

    private static OnRunJavaScriptDialogMessage confirm() {
        return new OnRunJavaScriptDialogMessage(1, 7, "about:blank", "", 1, "Sure?", "", false);
    }

    private static OnSelectClientCertificateMessage certificates() {
        return new OnSelectClientCertificateMessage(6, 10, false, "127.0.0.1:443", "",
                CERTIFICATE);
    }

    /**
     * Returns null after 10 seconds without a reply, so the cast and assertion that follow fail.
     */
    private Message next() throws InterruptedException {
        return replies.poll(10, TimeUnit.SECONDS);
    }
}

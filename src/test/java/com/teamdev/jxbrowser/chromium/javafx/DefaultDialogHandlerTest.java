/*
 * Drives DefaultDialogHandler with a mocked Browser and Widget. Each question is asked off the
 * JavaFX thread while the test finds the dialog by its title, edits it on the JavaFX thread and
 * presses a button. The test then checks the CloseStatus the handler returns and what was written
 * back into the params. Confirmation, prompt, before-unload and certificate selection are covered
 * in one sequence.
 */
package com.teamdev.jxbrowser.chromium.javafx;

import static java.util.concurrent.CompletableFuture.supplyAsync;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.Certificate;
import com.teamdev.jxbrowser.chromium.CertificatesDialogParams;
import com.teamdev.jxbrowser.chromium.CloseStatus;
import com.teamdev.jxbrowser.chromium.DialogParams;
import com.teamdev.jxbrowser.chromium.HostPortPair;
import com.teamdev.jxbrowser.chromium.PromptDialogParams;
import com.teamdev.jxbrowser.chromium.UnloadDialogParams;
import com.teamdev.jxbrowser.chromium.javafx.internal.Widget;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/**
 * The default dialog handler answers with the button pressed in its dialog: a prompt starts with
 * the page's text and hands the edited text back on OK only, the before-unload dialog names its
 * buttons after what the page does, and the certificate chosen in the list is the one selected.
 */
class DefaultDialogHandlerTest {
    /**
     * The browser only fills the params; the handler is not expected to call it.
     */
    private final Browser browser = mock(Browser.class);
    private final DefaultDialogHandler handler = new DefaultDialogHandler(mock(Widget.class));

    @Test
    void answersWithTheButtonPressed() throws Exception {
        FXThread.start();
        assertEquals(CloseStatus.CANCEL, answer(() -> handler.onConfirmation(
                new DialogParams(browser, "about:blank", "Delete?")), "Confirm", "Cancel"));

        PromptDialogParams prompt = new PromptDialogParams(browser, "about:blank", "Name?", "ann");
        // The field is changed to "eve" but Cancel is pressed, so the prompt text stays "ann".
        assertEquals(CloseStatus.CANCEL, answer(() -> handler.onPrompt(prompt), "Prompt", "Cancel",
                window -> text(window).setText("eve")));
        assertEquals("ann", prompt.getPromptText());
        // The field starts with "ann"; appending "a" and pressing OK writes "anna" back.
        assertEquals(CloseStatus.OK, answer(() -> handler.onPrompt(prompt), "Prompt", "OK",
                window -> text(window).appendText("a")));
        assertEquals("anna", prompt.getPromptText());

        // With the flag true the dialog asks about reloading, and "Don't Reload" gives CANCEL;
        // with the flag false it asks about leaving, and "Leave" gives OK.
        assertEquals(CloseStatus.CANCEL, answer(() -> handler.onBeforeUnload(
                new UnloadDialogParams(browser, "Unsaved", true)), "Reload this page?",
                "Don't Reload"));
        assertEquals(CloseStatus.OK, answer(() -> handler.onBeforeUnload(
                new UnloadDialogParams(browser, "Unsaved", false)), "Leave this page?", "Leave"));

        Certificate ann = new Certificate("Ann", "CA", true, 0, 0, "", "");
        Certificate bob = new Certificate("Bob", "CA", true, 0, 0, "", "");
        // The list shows the certificates in the order given, so index 1 is bob.
        CertificatesDialogParams certificates = new CertificatesDialogParams(browser, false,
                new HostPortPair("example.com", 443), List.of(ann, bob));
        assertEquals(CloseStatus.OK, answer(() -> handler.onSelectCertificate(certificates),
                "Select a certificate", "OK", window -> ((ListView<?>) window.getScene()
                        .getRoot().lookup(".list-view")).getSelectionModel().select(1)));
        // The answer holds the very certificate selected in the list.
        assertEquals(bob, certificates.getSelectedCertificate());
    }

    /**
     * The same as the version below, with no edit made before the press.
     */
    private static CloseStatus answer(Supplier<CloseStatus> question, String title, String button)
            throws Exception {
        return answer(question, title, button, window -> { });
    }

    /**
     * Asks off the JavaFX thread (the handler blocks), edits the dialog and presses the button.
     */
    private static CloseStatus answer(Supplier<CloseStatus> question, String title, String button,
                                      Consumer<Window> edit) throws Exception {
        // Runs in the common pool, because the handler blocks until its dialog closes and must not
        // hold the JavaFX thread.
        CompletableFuture<CloseStatus> status = supplyAsync(question);
        Window window = FXThread.dialog(title);
        // Edits are made on the JavaFX thread before the button is pressed.
        FXThread.run(() -> edit.accept(window));
        FXThread.press(window, button);
        // Waits up to 10 s for the handler to return after the press.
        return status.get(10, TimeUnit.SECONDS);
    }

    /**
     * Returns the first node with the text-field style class.
     */
    private static TextField text(Window window) {
        return (TextField) window.getScene().getRoot().lookup(".text-field");
    }
}

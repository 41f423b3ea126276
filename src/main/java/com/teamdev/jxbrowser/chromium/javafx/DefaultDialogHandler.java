package com.teamdev.jxbrowser.chromium.javafx;

import com.teamdev.jxbrowser.chromium.Certificate;
import com.teamdev.jxbrowser.chromium.CertificatesDialogParams;
import com.teamdev.jxbrowser.chromium.CloseStatus;
import com.teamdev.jxbrowser.chromium.ColorChooserParams;
import com.teamdev.jxbrowser.chromium.DialogHandler;
import com.teamdev.jxbrowser.chromium.DialogParams;
import com.teamdev.jxbrowser.chromium.FileChooserParams;
import com.teamdev.jxbrowser.chromium.PromptDialogParams;
import com.teamdev.jxbrowser.chromium.ReloadPostDataParams;
import com.teamdev.jxbrowser.chromium.UnloadDialogParams;
import com.teamdev.jxbrowser.chromium.javafx.internal.Widget;
import com.teamdev.jxbrowser.chromium.javafx.internal.dialogs.ConfirmDialog;
import com.teamdev.jxbrowser.chromium.javafx.internal.dialogs.MessageDialog;
import com.teamdev.jxbrowser.chromium.javafx.internal.dialogs.PromptDialog;
import com.teamdev.jxbrowser.chromium.javafx.internal.dialogs.SelectDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A {@link DialogHandler} that shows the JavaFX dialogs over the window of the given widget.
 * <p/>
 * The {@link BrowserView} installs it when the {@code Browser} has no dialog handler. Each method
 * blocks its caller until the dialog closes, so it must not be called on the JavaFX application
 * thread. File and colour choosers have no dialog here and are cancelled.
 */
public class DefaultDialogHandler implements DialogHandler {
    /**
     * Every dialog is placed over this widget's window.
     */
    private final Widget widget;

    public DefaultDialogHandler(Widget widget) {
        this.widget = widget;
    }

    @Override
    public void onAlert(DialogParams params) {
        MessageDialog.show(widget, "Alert", params.getMessage());
    }

    @Override
    public CloseStatus onConfirmation(DialogParams params) {
        return ConfirmDialog.show(widget, "Confirm", params.getMessage());
    }

    /**
     * The entered text is stored in the params only when the dialog is closed with OK.
     */
    @Override
    public CloseStatus onPrompt(PromptDialogParams params) {
        // Seeded with the current prompt text so the dialog opens showing it. The dialog writes
        // the edited text back into it.
        AtomicReference<String> textRef = new AtomicReference<String>(params.getPromptText());
        CloseStatus status = PromptDialog.show(widget, "Prompt", params.getMessage(), textRef);
        // On any other status the params keep their original prompt text.
        if (status == CloseStatus.OK) {
            params.setPromptText(textRef.get());
        }
        return status;
    }

    @Override
    public CloseStatus onBeforeUnload(UnloadDialogParams params) {
        // A reload and a navigation away get different titles and button labels.
        if (params.isReload()) {
            return ConfirmDialog.show(widget, "Reload this page?", params.getMessage(),
                                      "Reload", "Don't Reload");
        }
        return ConfirmDialog.show(widget, "Leave this page?", params.getMessage(), "Leave", "Stay");
    }

    @Override
    public CloseStatus onFileChooser(FileChooserParams params) {
        // No chooser is shown; the params are left untouched.
        return CloseStatus.CANCEL;
    }

    @Override
    public CloseStatus onColorChooser(ColorChooserParams params) {
        // No chooser is shown; the params are left untouched.
        return CloseStatus.CANCEL;
    }

    /**
     * The list shows the certificates' subject names; the chosen certificate is stored in the
     * params when the dialog is closed with OK.
     */
    @Override
    public CloseStatus onSelectCertificate(CertificatesDialogParams params) {
        List<Certificate> certificates = params.getCertificates();
        // Wrapped so the list shows each certificate's subject name via toString.
        CertificateItem[] items = new CertificateItem[certificates.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new CertificateItem(certificates.get(i));
        }
        // Stays null when nothing is picked.
        AtomicReference<Object> selectedRef = new AtomicReference<Object>();
        CloseStatus status = SelectDialog.show(widget, "Select a certificate",
                                               "Select a certificate to authenticate yourself:",
                                               items, selectedRef);
        // OK with no selection still returns OK, but the params get no certificate.
        if (status == CloseStatus.OK && selectedRef.get() != null) {
            params.setSelectedCertificate(((CertificateItem) selectedRef.get()).certificate);
        }
        return status;
    }

    @Override
    public CloseStatus onReloadPostData(ReloadPostDataParams params) {
        // The params are not read; the message text is fixed.
        return ConfirmDialog.show(widget, "Confirm Form Resubmission",
                                  "The page you are looking for used information that you entered. " +
                                  "Returning to that page might cause any action you took to be " +
                                  "repeated. Do you want to continue?");
    }

    /**
     * Holds the certificate behind a list entry; toString supplies the text shown.
     */
    private static final class CertificateItem {
        private final Certificate certificate;

        private CertificateItem(Certificate certificate) {
            this.certificate = certificate;
        }

        @Override
        public String toString() {
            return certificate.getSubjectName();
        }
    }
}

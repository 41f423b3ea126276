package com.teamdev.jxbrowser.chromium;

/**
 * Shows the dialogs a web page asks for. Each method returns how the dialog was closed; the
 * values chosen in it are stored in the params.
 */
public interface DialogHandler {
    /**
     * Returns nothing, since an alert has only one way to close.
     */
    void onAlert(DialogParams params);

    CloseStatus onConfirmation(DialogParams params);

    CloseStatus onPrompt(PromptDialogParams params);

    CloseStatus onBeforeUnload(UnloadDialogParams params);

    /**
     * Store the chosen paths in params with setSelectedFiles before returning OK.
     */
    CloseStatus onFileChooser(FileChooserParams params);

    CloseStatus onColorChooser(ColorChooserParams params);

    CloseStatus onSelectCertificate(CertificatesDialogParams params);

    CloseStatus onReloadPostData(ReloadPostDataParams params);
}

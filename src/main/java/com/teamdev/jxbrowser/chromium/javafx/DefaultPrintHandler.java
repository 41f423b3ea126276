package com.teamdev.jxbrowser.chromium.javafx;

import com.teamdev.jxbrowser.chromium.PrintHandler;
import com.teamdev.jxbrowser.chromium.PrintJob;
import com.teamdev.jxbrowser.chromium.PrintStatus;
import com.teamdev.jxbrowser.chromium.internal.PrintDialogModel;
import com.teamdev.jxbrowser.chromium.javafx.internal.Widget;
import com.teamdev.jxbrowser.chromium.javafx.internal.dialogs.PrintDialog;

/**
 * A {@link PrintHandler} that lets the user edit the print job's settings in the JavaFX print
 * dialog. Printing goes on only when the dialog is closed with Print; it blocks its caller until
 * then, so it must not be called on the JavaFX application thread.
 */
public class DefaultPrintHandler implements PrintHandler {
    /**
     * The widget the print dialog is shown for.
     */
    private final Widget widget;

    public DefaultPrintHandler(Widget widget) {
        this.widget = widget;
    }

    @Override
    public PrintStatus onPrint(PrintJob printJob) {
        PrintDialogModel model = new PrintDialogModel(printJob.getPrintSettings());
        // Returns once the dialog is closed. Any close status other than PRINT cancels the job,
        // closing the dialog's window included.
        PrintDialog.show(widget, model);
        return model.getCloseStatus() == PrintDialogModel.CloseStatus.PRINT
               ? PrintStatus.CONTINUE : PrintStatus.CANCEL;
    }
}

/*
 * Turns a print-settings request from the browser process into a PrintSettings and wraps it in a
 * PrintJob. The browser's print handler can then change or cancel the job. A
 * RequestPrintSettingsReplyMessage carrying the final values and a cancel flag is always sent
 * back. A job that is not cancelled is stored in browser.printJobs under the request id, and
 * BrowserDisposer waits for that map to empty before disposing.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.PrintJobEvent;
import com.teamdev.jxbrowser.chromium.events.PrintJobListener;
import com.teamdev.jxbrowser.chromium.internal.PageRanges;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRequestPrintSettingsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RequestPrintSettingsReplyMessage;

import java.util.logging.Level;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

final class PrintSettingsRequestHandler implements Runnable {
        private OnRequestPrintSettingsMessage request;
        private Browser browser;

        PrintSettingsRequestHandler(Browser browser, OnRequestPrintSettingsMessage message) {
            this.browser = browser;
            this.request = message;
        }

        @Override
        public final void run() {
            final PrintSettings settings = new PrintSettings();
            settings.setLandscape(request.isLandscape());
            settings.setPrintBackgrounds(request.isPrintBackgrounds());
            settings.setPrintSelectionOnly(request.isPrintSelectionOnly());
            String deviceName = request.getDeviceName();
            // An empty device name falls back to the system default print service. If none exists,
            // the name stays empty and no printer name is set.
            if (deviceName.isEmpty()) {
                final PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
                if (printService != null) {
                    deviceName = printService.getName();
                }
            }
            if (deviceName != null && !deviceName.isEmpty()) {
                settings.setPrinterName(deviceName);
            }
            int copies = request.getCopies();
            // A copy count of zero or less becomes 1. For example, a request with 0 copies yields
            // settings with 1 copy.
            settings.setCopies(copies > 0 ? copies : 1);
            int marginHeader = request.getCustomMarginHeader();
            int marginFooter = request.getCustomMarginFooter();
            int marginLeft = request.getCustomMarginLeft();
            int marginRight = request.getCustomMarginRight();
            int marginTop = request.getCustomMarginTop();
            int marginBottom = request.getCustomMarginBottom();
            int marginType = request.getMarginType();
            // The custom margins are copied into the settings only when the margin type equals 3.
            // For any other type the page margins are left unset, and the request's own margin
            // type and values pass through to the reply unchanged.
            if (marginType == 3) {
                settings.setPageMargins(new PageMargins(
                        marginHeader, marginFooter, marginTop, marginLeft, marginRight, marginBottom));
            }
            settings.setColorModel(ColorModel.valueOf(request.getColorModel()));
            settings.setDuplexMode(DuplexMode.valueOf(request.getDuplexMode()));
            settings.setDisplayHeaderFooter(request.isDisplayHeaderFooter());
            settings.setPageRanges(PageRanges.from(request.getRanges()));
            // The paper size is always reset to DEFAULT, whatever the request held. Its width and
            // height are what the reply sends.
            settings.setPaperSize(PaperSize.DEFAULT);
            PrintJob job = new PrintJob(settings);

            // With no print handler installed, cancel stays false and the job proceeds with the
            // values taken from the request.
            boolean cancel = false;
            if (this.browser.printHandler != null) {
                try {
                    final PrintStatus ps = this.browser.printHandler.onPrint(job);
                    // A null status from the handler counts as a cancel, the same as CANCEL.
                    cancel = ps == null || ps == PrintStatus.CANCEL;

                    String printerName = settings.getPrinterName();

                    // If the job is accepted without a printer name and is not printing to PDF,
                    // the failure is logged. Each job listener is sent onPrintingDone with a false
                    // event through the event queue, and the job is cancelled.
                    if (!cancel && !settings.isPrintToPDF() && (printerName == null || printerName.isEmpty())) {
                        Browser.logger.log(Level.SEVERE, "Print failed. Printer name hasn't been specified.");
                        PrintJobEvent event = new PrintJobEvent(this.browser, false);
                        for (final PrintJobListener listener : job.getPrintJobListeners()) {
                            this.browser.eventQueue.invokeLater(new Runnable() {
                                @Override
                                public final void run() {
                                    listener.onPrintingDone(event);
                                }
                            });
                        }
                        cancel = true;
                    }
                } catch (Exception e) {
                    Browser.logger.log(Level.SEVERE, "The PrintHandler.onPrint() method has thrown exception: ", e);
                    cancel = true;
                }
            }

            // take the page margins from the settings, which the print handler may have changed
            PageMargins pageMargins = settings.getPageMargins();
            // Non-null margins in the settings force margin type 3 and replace the request's
            // values. For example, a handler that sets margins on a request with another margin
            // type switches the reply to type 3.
            if (pageMargins != null) {
                marginType = 3;
                marginHeader = pageMargins.getHeader();
                marginFooter = pageMargins.getFooter();
                marginTop = pageMargins.getTop();
                marginLeft = pageMargins.getLeft();
                marginRight = pageMargins.getRight();
                marginBottom = pageMargins.getBottom();
            }
            // Cancelled jobs are never stored, so the disposer does not wait on them.
            if (!cancel) {
                // the job is registered under the request id that OnPrintingDone carries back
                this.browser.printJobs.put(request.getRequestId(), job);
            }

            // The page ranges are expanded to page numbers, regrouped into ranges and serialized
            // to the string form the reply carries.
            String pageRangesTo = PageRanges.to(PageRanges.getPageRanges(PageRanges.getPageNumbers(settings.getPageRanges())));
            PaperSize paperSize = settings.getPaperSize();
            int paperWidth = paperSize.getWidth();
            int paperHeight = paperSize.getHeight();

            // The reply gets a freshly generated message UID and echoes the original request id.
            RequestPrintSettingsReplyMessage message = new RequestPrintSettingsReplyMessage(MessageUIDGenerator.generate(),
                    request.getRequestId(),
                    settings.getPrinterName(),
                    marginType, marginHeader, marginFooter, marginLeft, marginRight, marginTop, marginBottom,
                    settings.isLandscape(),
                    settings.isPrintBackgrounds(),
                    settings.isPrintSelectionOnly(),
                    settings.getCopies(),
                    settings.getColorModel().getValue(),
                    settings.getDuplexMode().getValue(),
                    settings.isDisplayHeaderFooter(),
                    pageRangesTo,
                    paperWidth,
                    paperHeight,
                    settings.isPrintToPDF(),
                    settings.getPdfFilePath(),
                    cancel);
            // The reply is sent even when cancelled. The cancel flag, the last argument, tells the
            // other side.
            this.browser.send(message);
        }
    }

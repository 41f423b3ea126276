package com.teamdev.jxbrowser.chromium;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * B9, printing, through the library and the Chromium stand-in: Browser.print and the page's
 * window.print() bring the page's print settings to the PrintHandler, and what it chooses is
 * what the stand-in prints: a PDF of the page's text where the handler says.
 */
class PrintingTest {

    private static final String PAGE = "<html><head><title>Invoice 7</title>"
            + "<style>@page { size: A4 landscape; margin: 1in 0.5in }</style></head>"
            + "<body><h1>Invoice 7</h1><p>Two crates of (green) apples</p><p>Total: 12.50</p>"
            + "</body></html>";

    @Test
    void handlerChoosesWhatIsPrinted(@TempDir Path dir) throws Exception {
        BehindLicence.start();
        Browser browser = new Browser();
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadHTML(PAGE), 20);
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        Path pdf = dir.resolve("invoice.pdf");
        browser.setPrintHandler(job -> {
            PrintSettings settings = job.getPrintSettings();
            PageMargins margins = settings.getPageMargins();
            events.add("print " + settings.isLandscape() + " " + margins.getTop() + " "
                    + margins.getLeft() + " " + margins.getRight() + " " + margins.getBottom()
                    + " " + settings.getCopies() + " " + settings.isDisplayHeaderFooter());
            // Only the second print finds the PDF already written, so only that one makes the
            // handler throw, before any job listener is added.
            if (Files.exists(pdf)) {
                throw new IllegalStateException("a slip of the handler");
            }
            settings.setLandscape(false);
            settings.setPaperSize(PaperSize.A5);
            settings.setPrintToPDF(true);
            settings.setPDFFilePath(pdf.toString());
            job.addPrintJobListener(event -> events.add("done " + event.isSuccess()));
            return PrintStatus.CONTINUE;
        });

        browser.print();
        // The event fields are landscape; the top, left, right and bottom margins in points;
        // copies; and header and footer.
        assertEquals("print true 72 36 36 72 1 true", events.poll(20, TimeUnit.SECONDS));
        assertEquals("done true", events.poll(20, TimeUnit.SECONDS));
        // ISO-8859-1 maps each byte to one char, so the PDF's bytes are read unchanged.
        String text = new String(Files.readAllBytes(pdf), ISO_8859_1);
        // A5 portrait is 148 × 210 mm, which is 148 / 25.4 × 72 = 419.53 by 210 / 25.4 × 72 =
        // 595.28 points. The parentheses in the page text are escaped, as PDF string syntax
        // requires.
        assertTrue(text.startsWith("%PDF-1.4") && text.endsWith("%%EOF\n"), text);
        // A5 portrait, as the handler chose, with the page's text and title
        assertTrue(text.contains("/Count 1") && text.contains("/MediaBox [0 0 419.53 595.28]")
                && text.contains("(Two crates of \\(green\\) apples) Tj")
                && text.contains("(Total: 12.50) Tj") && text.contains("/Title (Invoice 7)"), text);

        // the page's own print(), which the handler fails: the job is cancelled, the script goes on
        assertEquals("after", browser.executeJavaScriptAndReturnValue("print(); 'after'")
                .getStringValue());
        assertEquals("print true 72 36 36 72 1 true", events.poll(20, TimeUnit.SECONDS));
        // The handler threw before adding its listener, so no "done" event may follow; one second
        // is enough to see that nothing arrives.
        assertEquals(null, events.poll(1, TimeUnit.SECONDS));
        browser.dispose();
    }
}

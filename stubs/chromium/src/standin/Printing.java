package standin;

import com.teamdev.jxbrowser.chromium.PageRange;
import com.teamdev.jxbrowser.chromium.internal.PageRanges;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnPrintingDoneMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRequestPrintSettingsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.PrintMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RequestPrintSettingsReplyMessage;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Sides;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium):
 * printing. Browser.print (Print on the Render channel) and the page's window.print() ask the
 * library for the print settings of the page (OnRequestPrintSettings: one copy, colour, one-sided,
 * all pages, headers and footers, and the orientation and margins of the page's CSS @page rule)
 * and wait for its answer (RequestPrintSettingsReply, by request id). Unless it cancels, the page's
 * text (or the selection, when the settings say so) is laid out in Courier on pages of the paper,
 * orientation, margins and page ranges (0-based) chosen, with the date, title, URL and page number
 * in the margins when headers and footers are on, and written as a plain PDF, hand-made: to the
 * PDF file path chosen, or to the printer named through javax.print. OnPrintingDone then tells
 * the library, under the same request id, whether it worked.
 */
final class Printing {

    /* Chromium's MarginType values (the other types print without margins here), ColorModel.BLACK
       and COLOR, DuplexMode.SIMPLEX and LONG_EDGE. */
    private static final int DEFAULT_MARGINS = 0;
    private static final int CUSTOM_MARGINS = 3;
    private static final int BLACK = 1;
    private static final int COLOR = 2;
    private static final int SIMPLEX = 0;
    private static final int LONG_EDGE = 1;
    /* A4 in micrometres, the paper when the settings name none, and Chromium's default margin
       (1 cm) in points. */
    private static final int A4_WIDTH = 210000;
    private static final int A4_HEIGHT = 297000;
    private static final double DEFAULT_MARGIN = 72 / 2.54;
    private static final double MICROMETRES_PER_POINT = 25400 / 72.0;
    /* The text's font size and line height, a Courier character's width, the margins' font. */
    private static final double FONT_SIZE = 11;
    private static final double LEADING = 13;
    private static final double CHAR_WIDTH = 0.6 * FONT_SIZE;
    private static final double SMALL_SIZE = 8;
    private static final Pattern PAGE_RULE = Pattern.compile("(?i)@page[^{]*\\{([^}]*)}");
    private static final Pattern SIZE = Pattern.compile("(?i)(?:^|;)\\s*size\\s*:([^;]*)");
    private static final Pattern MARGIN = Pattern.compile("(?i)(?:^|;)\\s*margin\\s*:([^;]*)");
    private static final Pattern LENGTH = Pattern.compile("(?i)([0-9.]+)(pt|px|mm|cm|in)?");

    private static final AtomicInteger requestIds = new AtomicInteger();

    private Printing() {
    }

    /**
     * Print prints the frame's document on the renderer thread; RequestPrintSettingsReply
     * answers a request.
     */
    static void onMessage(BrowserState browser, Message message) {
        if (message instanceof RequestPrintSettingsReplyMessage) {
            Dialogs.answer("print " + ((RequestPrintSettingsReplyMessage) message).getRequestId(),
                    message);
            return;
        }
        long frameId = ((PrintMessage) message).getFrameId();
        Renderer.of(browser).execute(() -> {
            Document document;
            synchronized (browser) {
                document = Dom.document(browser, frameId);
            }
            if (document == null) {
                ChromiumStandIn.log("no frame " + frameId + " to print in browser " + browser.id);
            } else {
                print(browser, document);
            }
        });
    }

    /**
     * Asks for the settings and prints; the caller (a script's print()) waits meanwhile.
     */
    static void print(BrowserState browser, Document document) {
        int requestId = requestIds.incrementAndGet();
        String key = "print " + requestId;
        OnRequestPrintSettingsMessage request;
        synchronized (browser) {
            request = settings(requestId, document);
        }
        RequestPrintSettingsReplyMessage reply = Dialogs.await(browser, key,
                Dialogs.ask(browser, key, request));
        if (reply == null || reply.isCancel()) {
            return;
        }
        boolean success;
        try {
            byte[] pdf;
            synchronized (browser) {
                pdf = pdf(browser, document, reply);
            }
            success = pdf != null && (reply.isPrintToPDF() ? save(reply.getPdfFilePath(), pdf)
                    : toPrinter(reply, pdf));
        } catch (IOException | PrintException | RuntimeException e) {
            ChromiumStandIn.log("printing in browser " + browser.id + " failed: " + e);
            success = false;
        }
        browser.browserChannel.send(new OnPrintingDoneMessage(uid(), requestId, success));
    }

    /**
     * The settings Chromium starts from, with the page's @page size (landscape) and margins.
     */
    private static OnRequestPrintSettingsMessage settings(int requestId, Document document) {
        StringBuilder css = new StringBuilder();
        // Only style elements are read for @page, while Chromium also applies linked stylesheets.
        for (Element style : document.select("style")) {
            css.append(style.data()).append('\n');
        }
        boolean landscape = false;
        int marginType = DEFAULT_MARGINS;
        int[] margins = new int[4];
        Matcher rule = PAGE_RULE.matcher(css);
        while (rule.find()) {
            Matcher size = SIZE.matcher(rule.group(1).trim());
            if (size.find()) {
                landscape = size.group(1).toLowerCase(Locale.ROOT).contains("landscape");
            }
            Matcher margin = MARGIN.matcher(rule.group(1).trim());
            if (margin.find()) {
                List<Integer> values = new ArrayList<>();
                Matcher length = LENGTH.matcher(margin.group(1));
                while (length.find() && values.size() < 4) {
                    values.add((int) Math.round(points(length.group(1), length.group(2))));
                }
                if (!values.isEmpty()) {
                    // CSS: top, right, bottom, left; missing ones repeat their opposite side.
                    margins[0] = values.get(0);
                    margins[1] = values.size() > 1 ? values.get(1) : margins[0];
                    margins[2] = values.size() > 2 ? values.get(2) : margins[0];
                    margins[3] = values.size() > 3 ? values.get(3) : margins[1];
                    marginType = CUSTOM_MARGINS;
                }
            }
        }
        return new OnRequestPrintSettingsMessage(uid(), requestId, "", marginType, 0, 0,
                margins[3], margins[1], margins[0], margins[2], landscape, false, false, 1, COLOR,
                SIMPLEX, true, "");
    }

    private static double points(String number, String unit) {
        double value = Double.parseDouble(number);
        switch (unit == null ? "" : unit.toLowerCase(Locale.ROOT)) {
            case "px":
                return value * 0.75;
            case "mm":
                return value * 72 / 25.4;
            case "cm":
                return value * 72 / 2.54;
            case "in":
                return value * 72;
            default:
                return value;
        }
    }

    /**
     * The PDF of the pages chosen; null when the ranges choose none.
     */
    private static byte[] pdf(BrowserState browser, Document document,
                              RequestPrintSettingsReplyMessage settings) {
        double width = (settings.getPaperWidth() > 0 ? settings.getPaperWidth() : A4_WIDTH)
                / MICROMETRES_PER_POINT;
        double height = (settings.getPaperHeight() > 0 ? settings.getPaperHeight() : A4_HEIGHT)
                / MICROMETRES_PER_POINT;
        if (settings.isLandscape()) {
            double swap = width;
            width = height;
            height = swap;
        }
        double top = DEFAULT_MARGIN;
        double left = DEFAULT_MARGIN;
        double right = DEFAULT_MARGIN;
        double bottom = DEFAULT_MARGIN;
        if (settings.getMarginType() == CUSTOM_MARGINS) {
            top = settings.getCustomMarginTop();
            left = settings.getCustomMarginLeft();
            right = settings.getCustomMarginRight();
            bottom = settings.getCustomMarginBottom();
        } else if (settings.getMarginType() != DEFAULT_MARGINS) {
            top = left = right = bottom = 0;
        }
        String text = settings.isPrintSelectionOnly() && !browser.selectedText.isEmpty()
                ? browser.selectedText : text(document);
        // Only the text is printed, laid out in fixed-width Courier; Chromium prints the page as
        // laid out, with its styles, fonts and images. A4 portrait with 1 cm margins is about 539
        // by 785 points, which gives 81 columns and 60 rows.
        int columns = Math.max(1, (int) ((width - left - right) / CHAR_WIDTH));
        int rows = Math.max(1, (int) ((height - top - bottom) / LEADING));
        List<List<String>> pages = new ArrayList<>();
        List<String> page = new ArrayList<>();
        for (String line : wrap(text, columns)) {
            if (page.size() == rows) {
                pages.add(page);
                page = new ArrayList<>();
            }
            page.add(line);
        }
        pages.add(page);
        List<Integer> chosen = new ArrayList<>();
        List<PageRange> ranges = PageRanges.from(settings.getRanges());
        for (int i = 0; i < pages.size(); i++) {
            for (PageRange range : ranges) {
                if (i >= range.getFrom() && i <= range.getTo()) {
                    chosen.add(i);
                    break;
                }
            }
            if (ranges.isEmpty()) {
                chosen.add(i);
            }
        }
        if (chosen.isEmpty()) {
            return null;
        }
        String title = document.title();
        String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(new Date());
        List<String> contents = new ArrayList<>();
        for (int index : chosen) {
            StringBuilder content = new StringBuilder("BT /F1 " + number(FONT_SIZE) + " Tf "
                    + number(LEADING) + " TL " + number(left) + " "
                    + number(height - top - FONT_SIZE) + " Td");
            for (String line : pages.get(index)) {
                content.append(" (").append(escape(line)).append(") Tj T*");
            }
            content.append(" ET");
            if (settings.isDisplayHeaderFooter() && top >= 2 * SMALL_SIZE
                    && bottom >= 2 * SMALL_SIZE) {
                String number = (index + 1) + "/" + pages.size();
                content.append(small(left, height - top / 2, date))
                        .append(small((width - title.length() * 0.6 * SMALL_SIZE) / 2,
                                height - top / 2, title))
                        .append(small(left, bottom / 2 - SMALL_SIZE / 2, browser.url))
                        .append(small(width - right - number.length() * 0.6 * SMALL_SIZE,
                                bottom / 2 - SMALL_SIZE / 2, number));
            }
            contents.add(content.toString());
        }
        return write(width, height, title, contents);
    }

    private static String small(double x, double y, String text) {
        return " BT /F1 " + number(SMALL_SIZE) + " Tf " + number(x) + " " + number(y) + " Td ("
                + escape(text) + ") Tj ET";
    }

    /**
     * The text of the page's body: a line for each block element and line break.
     */
    static String text(Document document) {
        StringBuilder text = new StringBuilder();
        NodeTraversor.traverse(new NodeVisitor() {
            @Override
            public void head(Node node, int depth) {
                if (node instanceof TextNode) {
                    text.append(((TextNode) node).getWholeText().replaceAll("\\s+", " "));
                } else if (node instanceof Element && (((Element) node).isBlock()
                        || ((Element) node).normalName().equals("br"))) {
                    text.append('\n');
                }
            }

            @Override
            public void tail(Node node, int depth) {
                if (node instanceof Element && ((Element) node).isBlock()) {
                    text.append('\n');
                }
            }
        }, document.body());
        return text.toString();
    }

    /**
     * The text's non-blank lines, broken at spaces (or inside a word longer than a line) to fit.
     */
    static List<String> wrap(String text, int columns) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n")) {
            String rest = paragraph.trim();
            while (rest.length() > columns) {
                int end = rest.lastIndexOf(' ', columns);
                end = end > 0 ? end : columns;
                lines.add(rest.substring(0, end).trim());
                rest = rest.substring(end).trim();
            }
            if (!rest.isEmpty()) {
                lines.add(rest);
            }
        }
        return lines;
    }

    /**
     * A PDF 1.4 file: catalog, page tree, the Courier font, the document's title, then each page
     * and its content stream; all text in Latin-1, so the byte offsets are the character counts.
     */
    private static byte[] write(double width, double height, String title, List<String> pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(5 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count "
                + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier "
                + "/Encoding /WinAnsiEncoding >>");
        objects.add("<< /Title (" + escape(title) + ") /Producer (Chromium stand-in) >>");
        for (int i = 0; i < pages.size(); i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + number(width) + " "
                    + number(height) + "] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (6 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + pages.get(i).length() + " >>\nstream\n" + pages.get(i)
                    + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1)
                .append(" /Root 1 0 R /Info 4 0 R >>\nstartxref\n").append(xref)
                .append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * A PDF string's text: backslash, parentheses escaped, characters outside Latin-1 as "?".
     */
    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '(' || c == ')') {
                escaped.append('\\').append(c);
            } else {
                escaped.append(c < 32 || c > 255 ? '?' : c);
            }
        }
        return escaped.toString();
    }

    private static String number(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static boolean save(String path, byte[] pdf) throws IOException {
        if (path == null || path.isEmpty()) {
            ChromiumStandIn.log("no PDF file path to print to");
            return false;
        }
        Files.write(Paths.get(path), pdf);
        return true;
    }

    /**
     * The printer of the device name, as the JVM's print services know it, prints the PDF.
     */
    private static boolean toPrinter(RequestPrintSettingsReplyMessage settings, byte[] pdf)
            throws PrintException {
        DocFlavor flavor = DocFlavor.INPUT_STREAM.PDF;
        for (PrintService service : PrintServiceLookup.lookupPrintServices(flavor, null)) {
            if (service.getName().equals(settings.getDeviceName())) {
                PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
                attributes.add(new Copies(Math.max(1, settings.getCopies())));
                attributes.add(settings.getDuplexMode() == SIMPLEX ? Sides.ONE_SIDED
                        : settings.getDuplexMode() == LONG_EDGE ? Sides.TWO_SIDED_LONG_EDGE
                        : Sides.TWO_SIDED_SHORT_EDGE);
                attributes.add(settings.getColorModel() == BLACK ? Chromaticity.MONOCHROME
                        : Chromaticity.COLOR);
                service.createPrintJob().print(new SimpleDoc(new ByteArrayInputStream(pdf),
                        flavor, null), attributes);
                return true;
            }
        }
        ChromiumStandIn.log("no printer \"" + settings.getDeviceName() + "\" to print to");
        return false;
    }

    private static int uid() {
        return MessageUIDGenerator.generate();
    }
}

/*
 * Checks that each PrintDialogModel setter writes its choice into the PrintSettings object the
 * model was built with, so every test reads results back from that same settings object or from
 * the model's getters. Margins, the printer or save-as-PDF choice, page ranges and the remaining
 * options are each covered by one test, and each test starts from fresh settings.
 */
package com.teamdev.jxbrowser.chromium.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.chromium.ColorModel;
import com.teamdev.jxbrowser.chromium.DuplexMode;
import com.teamdev.jxbrowser.chromium.PageMargins;
import com.teamdev.jxbrowser.chromium.PageRange;
import com.teamdev.jxbrowser.chromium.PrintSettings;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The print dialogs' choices land in the print settings that the print job sends back.
 */
class PrintDialogModelTest {

    /**
     * Starts from an empty page-range list, simplex and black, so each test sees its own change
     * against a known value; the empty list is the state that the model reports as printing all
     * pages.
     */
    private static PrintSettings settings() {
        PrintSettings settings = new PrintSettings();
        settings.setPageRanges(new ArrayList<PageRange>());
        settings.setDuplexMode(DuplexMode.SIMPLEX);
        settings.setColorModel(ColorModel.BLACK);
        return settings;
    }

    @Test
    void customMarginsKeepTheirSides() {
        PrintSettings settings = settings();
        PrintDialogModel model = new PrintDialogModel(settings);
        assertFalse(model.isCustomMarginsEnabled());

        // The argument order is top, left, right, bottom, as the asserts below show; header and
        // footer are not set here and stay 0.
        model.setCustomMargins(10, 20, 30, 40);

        PageMargins margins = settings.getPageMargins();
        assertEquals(10, margins.getTop());
        assertEquals(20, margins.getLeft());
        assertEquals(30, margins.getRight());
        assertEquals(40, margins.getBottom());
        assertEquals(0, margins.getHeader());
        assertEquals(0, margins.getFooter());
        assertTrue(model.isCustomMarginsEnabled());

        // A null margins object turns custom margins off again.
        model.setCustomMargins(null);
        assertFalse(model.isCustomMarginsEnabled());
    }

    @Test
    void choosingAPrinterAfterSaveAsPdfPrintsToThePrinter() {
        PrintSettings settings = settings();
        PrintDialogModel model = new PrintDialogModel(settings);
        assertEquals("", model.getPrinterName());

        // SAVE_AS_PDF is not stored as a printer name; it switches print-to-PDF on.
        model.setPrinterName(PrintDialogModel.SAVE_AS_PDF);
        assertTrue(settings.isPrintToPDF());

        // Any other name switches PDF off and becomes the settings' printer name.
        model.setPrinterName("Office");
        assertFalse(settings.isPrintToPDF());
        assertEquals("Office", settings.getPrinterName());

        // Going back to PDF keeps the last real printer name, so choosing that printer again later
        // still has it.
        model.setPrinterName(PrintDialogModel.SAVE_AS_PDF);
        assertTrue(model.isPrintToPDF());
        assertEquals("Office", model.getPrinterName());
    }

    @Test
    void pageRangesAreStoredZeroBased() {
        PrintSettings settings = settings();
        PrintDialogModel model = new PrintDialogModel(settings);
        assertTrue(model.isPrintAllPages());

        // The dialog counts pages from 1 and the settings from 0: pages 2 to 5 are stored as 1 to
        // 4.
        model.printPageRanges(2, 5);
        assertFalse(model.isPrintAllPages());
        assertEquals(1, model.getPrintPageRange().getFrom());
        assertEquals(4, model.getPrintPageRange().getTo());

        // With the bounds reversed the start is still 1, so the smaller number becomes the start;
        // only the start is checked here.
        model.printPageRanges(5, 2);
        assertEquals(1, model.getPrintPageRange().getFrom());

        model.printAllPages();
        assertTrue(model.isPrintAllPages());
    }

    @Test
    void otherChoicesGoToTheSettings() {
        PrintSettings settings = settings();
        PrintDialogModel model = new PrintDialogModel(settings);

        // Two-sided in portrait binds on the long edge; turning to landscape then moves the
        // binding to the short edge while the job stays two-sided.
        model.printTwoSided(true);
        assertEquals(DuplexMode.LONG_EDGE, settings.getDuplexMode());
        model.setLandscape(true);
        assertEquals(DuplexMode.SHORT_EDGE, settings.getDuplexMode());
        assertTrue(model.isPrintTwoSided());

        model.setColorMode(true);
        assertEquals(ColorModel.COLOR, settings.getColorModel());
        model.setCopies(3);
        assertEquals(3, settings.getCopies());
        // These three flags each map to one settings flag with the same meaning.
        model.printHeadersAndFooters(true);
        model.printBackgroundGraphics(true);
        model.printSelectionOnly(true);
        assertTrue(settings.isDisplayHeaderFooter());
        assertTrue(settings.isPrintBackgrounds());
        assertTrue(settings.isPrintSelectionOnly());
    }
}

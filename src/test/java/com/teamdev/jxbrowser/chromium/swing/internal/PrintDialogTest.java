/*
 * Tests for the Swing `PrintDialog`, built on the event thread with a null owner around a
 * `PrintDialogModel`. Private controls are reached by reflection by their field names. The first
 * test checks that the controls show the stored settings and that one spinner edit changes only
 * its own side. The second checks that the range radio rebuilds the page range after "all pages"
 * cleared it. Each test disposes the dialog in `finally`.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.chromium.ColorModel;
import com.teamdev.jxbrowser.chromium.DuplexMode;
import com.teamdev.jxbrowser.chromium.PageMargins;
import com.teamdev.jxbrowser.chromium.PageRange;
import com.teamdev.jxbrowser.chromium.PaperSize;
import com.teamdev.jxbrowser.chromium.PrintSettings;
import com.teamdev.jxbrowser.chromium.internal.PrintDialogModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Swing print dialog shows the saved settings and writes the user's edits back unchanged.
 */
class PrintDialogTest {

    /**
     * Reads a private field by name and casts it to `JSpinner`. A renamed field fails here with
     * `NoSuchFieldException`.
     */
    private static JSpinner spinner(PrintDialog dialog, String name) throws Exception {
        Field field = PrintDialog.class.getDeclaredField(name);
        field.setAccessible(true);
        return (JSpinner) field.get(dialog);
    }

    /**
     * Same lookup as `spinner`, but for the radio buttons.
     */
    private static JRadioButton button(PrintDialog dialog, String name) throws Exception {
        Field field = PrintDialog.class.getDeclaredField(name);
        field.setAccessible(true);
        return (JRadioButton) field.get(dialog);
    }

    @Test
    void showsTheSavedSettingsAndKeepsTheEditedSides() throws Exception {
        PrintSettings settings = new PrintSettings();
        settings.setCopies(1);
        settings.setColorModel(ColorModel.COLOR);
        settings.setDuplexMode(DuplexMode.SIMPLEX);
        settings.setPaperSize(PaperSize.DEFAULT);
        List<PageRange> ranges = new ArrayList<PageRange>();
        ranges.add(new PageRange(1, 3));
        settings.setPageRanges(ranges);
        settings.setPageMargins(new PageMargins(0, 0, 10, 20, 30, 40));
        // Checks that a flag set before the dialog opens is reflected in the dialog's checkbox.
        settings.setPrintSelectionOnly(true);
        PrintDialogModel model = new PrintDialogModel(settings);

        PrintDialog[] dialog = new PrintDialog[1];
        // The dialog is built with a null owner and is not shown, but its controls are still
        // populated from the model.
        SwingUtilities.invokeAndWait(() -> dialog[0] = new PrintDialog(null, model));
        try {
            Field selectionOnly = PrintDialog.class.getDeclaredField("selectionOnlyCheck");
            selectionOnly.setAccessible(true);
            assertTrue(((JCheckBox) selectionOnly.get(dialog[0])).isSelected());
            // The stored 0-based range 1–3 is shown as 2–4.
            assertEquals(2, spinner(dialog[0], "fromSpinner").getValue());
            assertEquals(4, spinner(dialog[0], "toSpinner").getValue());
            assertEquals(10, spinner(dialog[0], "topSpinner").getValue());
            assertEquals(20, spinner(dialog[0], "leftSpinner").getValue());
            assertEquals(30, spinner(dialog[0], "rightSpinner").getValue());
            assertEquals(40, spinner(dialog[0], "bottomSpinner").getValue());
            // Opening the dialog must not change the stored left margin or the range start.
            assertEquals(20, settings.getPageMargins().getLeft());
            assertEquals(1, settings.getPageRanges().get(0).getFrom());

            // `Runnable` cannot throw checked exceptions, so the reflection exception is wrapped.
            // `invokeAndWait` would then report it as an `InvocationTargetException`.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    spinner(dialog[0], "rightSpinner").setValue(7);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            PageMargins margins = settings.getPageMargins();
            assertEquals(10, margins.getTop());
            assertEquals(20, margins.getLeft());
            // Only right changed, to 7; top, left and bottom keep 10, 20 and 40, so the sides were
            // not remapped on write-back.
            assertEquals(7, margins.getRight());
            assertEquals(40, margins.getBottom());
        } finally {
            SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
        }
    }

    @Test
    void choosingTheRangeAfterAllPrintsTheRangeAgain() throws Exception {
        PrintSettings settings = new PrintSettings();
        settings.setCopies(1);
        // Color, duplex and margins are left unset, so the dialog must open without them.
        settings.setPaperSize(PaperSize.DEFAULT);
        List<PageRange> ranges = new ArrayList<PageRange>();
        ranges.add(new PageRange(1, 3));
        settings.setPageRanges(ranges);
        PrintDialogModel model = new PrintDialogModel(settings);

        PrintDialog[] dialog = new PrintDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new PrintDialog(null, model));
        try {
            JRadioButton all = button(dialog[0], "allPagesButton");
            // `doClick` fires the button's action listeners, just like a user click.
            SwingUtilities.invokeAndWait(() -> all.doClick());
            assertEquals(0, settings.getPageRanges().size());

            JRadioButton range = button(dialog[0], "pageRangeButton");
            // Switching back to a range should rebuild it from the spinners, which still show
            // pages 2–4.
            SwingUtilities.invokeAndWait(() -> range.doClick());
            // the spinners still show pages 2 to 4
            assertEquals(1, settings.getPageRanges().size());
            // Spinner pages 2–4 are stored as 1–3.
            assertEquals(1, settings.getPageRanges().get(0).getFrom());
            assertEquals(3, settings.getPageRanges().get(0).getTo());
        } finally {
            SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
        }
    }
}

/*
 * Tests for the JavaFX `PrintDialog` against a `PrintDialogModel` that wraps a `PrintSettings`.
 * The `settings` helper builds a known starting state, and `open` builds the dialog on the FX
 * thread through its non-public constructor. Each test reads or sets the dialog's spinners and
 * radio buttons, then checks that `PrintSettings` was written through directly: no OK step is
 * involved. Pages are shown 1-based and stored 0-based, and margins keep their top, left, right
 * and bottom sides.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teamdev.jxbrowser.chromium.ColorModel;
import com.teamdev.jxbrowser.chromium.DuplexMode;
import com.teamdev.jxbrowser.chromium.PageMargins;
import com.teamdev.jxbrowser.chromium.PageRange;
import com.teamdev.jxbrowser.chromium.PaperSize;
import com.teamdev.jxbrowser.chromium.PrintSettings;
import com.teamdev.jxbrowser.chromium.internal.PrintDialogModel;
import com.teamdev.jxbrowser.chromium.javafx.FXThread;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JavaFX print dialog shows the saved settings and writes the user's edits back unchanged.
 */
class PrintDialogTest {

    @BeforeAll
    static void startToolkit() {
        FXThread.start();
    }

    /**
     * The stored range 1–3 is 0-based, so the dialog should show 2–4. The margins appear in the
     * dialog as top 10, left 20, right 30, bottom 40.
     */
    private static PrintSettings settings() {
        PrintSettings settings = new PrintSettings();
        settings.setCopies(1);
        settings.setColorModel(ColorModel.COLOR);
        settings.setDuplexMode(DuplexMode.SIMPLEX);
        settings.setPaperSize(PaperSize.DEFAULT);
        List<PageRange> ranges = new ArrayList<PageRange>();
        ranges.add(new PageRange(1, 3));
        settings.setPageRanges(ranges);
        settings.setPageMargins(new PageMargins(0, 0, 10, 20, 30, 40));
        return settings;
    }

    /**
     * The constructor is not public, so reflection reaches it. A new, unattached `Pane` serves as
     * the owner node. It must be called on the FX thread.
     */
    private static PrintDialog open(PrintDialogModel model) throws Exception {
        Constructor<PrintDialog> constructor = PrintDialog.class.getDeclaredConstructor(Node.class, PrintDialogModel.class);
        constructor.setAccessible(true);
        return constructor.newInstance(new Pane(), model);
    }

    @Test
    void showsTheSavedPagesAndMargins() throws Exception {
        PrintSettings settings = settings();
        PrintDialogModel model = new PrintDialogModel(settings);

        // `call` returns the dialog to the test thread; its spinner fields are then read directly.
        PrintDialog dialog = FXThread.call(() -> open(model));

        // pages 2 to 4, stored 0-based
        assertEquals(2, dialog.fromSpinner.getValue());
        assertEquals(4, dialog.toSpinner.getValue());
        // Opening the dialog alone must leave the stored values as they were.
        assertEquals(1, settings.getPageRanges().get(0).getFrom());
        assertEquals(3, settings.getPageRanges().get(0).getTo());

        assertEquals(10, dialog.topSpinner.getValue());
        assertEquals(20, dialog.leftSpinner.getValue());
        assertEquals(30, dialog.rightSpinner.getValue());
        assertEquals(40, dialog.bottomSpinner.getValue());
        PageMargins margins = settings.getPageMargins();
        assertEquals(10, margins.getTop());
        assertEquals(20, margins.getLeft());
        assertEquals(30, margins.getRight());
        assertEquals(40, margins.getBottom());
    }

    @Test
    void editedMarginsKeepTheirSides() throws Exception {
        PrintSettings settings = settings();
        PrintDialogModel model = new PrintDialogModel(settings);
        PrintDialog dialog = FXThread.call(() -> open(model));

        FXThread.run(() -> {
            // Each spinner is set on the FX thread, and each change is expected to reach the
            // settings at once. Every side gets a different value, so a swap of two sides would be
            // caught.
            dialog.topSpinner.setValue(1);
            dialog.rightSpinner.setValue(2);
            dialog.bottomSpinner.setValue(3);
            dialog.leftSpinner.setValue(4);
            dialog.fromSpinner.setValue(1);
            dialog.toSpinner.setValue(5);
        });

        PageMargins margins = settings.getPageMargins();
        assertEquals(1, margins.getTop());
        assertEquals(2, margins.getRight());
        assertEquals(3, margins.getBottom());
        assertEquals(4, margins.getLeft());
        // Displayed pages 1–5 are stored as 0–4.
        assertEquals(0, settings.getPageRanges().get(0).getFrom());
        assertEquals(4, settings.getPageRanges().get(0).getTo());
    }

    private static RadioButton radio(PrintDialog dialog, String name) throws Exception {
        // These fields are reached by reflection by name, so renaming them in `PrintDialog` breaks
        // this helper at run time, not at compile time.
        Field field = PrintDialog.class.getDeclaredField(name);
        field.setAccessible(true);
        return (RadioButton) field.get(dialog);
    }

    @Test
    void choosingFromAfterAllPrintsTheRangeAgain() throws Exception {
        PrintSettings settings = settings();
        PrintDialogModel model = new PrintDialogModel(settings);
        PrintDialog dialog = FXThread.call(() -> open(model));

        RadioButton allPages = radio(dialog, "allPagesRadio");
        FXThread.run(() -> allPages.setSelected(true));
        // Selecting "all pages" leaves an empty range list, not a null one.
        assertEquals(0, settings.getPageRanges().size());

        RadioButton pageRange = radio(dialog, "pageRangeRadio");
        // Switching back to a range should rebuild the range from the spinners, which still hold
        // 2–4.
        FXThread.run(() -> pageRange.setSelected(true));
        // the spinners still show pages 2 to 4
        assertEquals(1, settings.getPageRanges().size());
        // Pages 2–4 in the spinners become the stored range 1–3.
        assertEquals(1, settings.getPageRanges().get(0).getFrom());
        assertEquals(3, settings.getPageRanges().get(0).getTo());
    }
}

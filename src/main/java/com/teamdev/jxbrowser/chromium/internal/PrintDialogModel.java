/*
 * Backs a print dialog by writing each choice straight into a PrintSettings object and reading it
 * back from there. It translates dialog terms into settings: two-sided printing becomes a duplex
 * mode, the color choice becomes a color model, the PDF entry becomes the print-to-PDF flag, and
 * one-based page numbers become zero-based PageRange values. Apart from the settings, the model
 * keeps only closeStatus, which records how the dialog was closed.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.ColorModel;
import com.teamdev.jxbrowser.chromium.DuplexMode;
import com.teamdev.jxbrowser.chromium.PageMargins;
import com.teamdev.jxbrowser.chromium.PageRange;
import com.teamdev.jxbrowser.chromium.PaperSize;
import com.teamdev.jxbrowser.chromium.PrintSettings;

import java.util.ArrayList;
import java.util.List;

public class PrintDialogModel {

  /**
   * Labels shared with the dialog; within this class only SAVE_AS_PDF is used, and it is compared
   * against the chosen printer name.
   */
  public static final String SAVE_AS_PDF = "Save as PDF";
  public static final String LAYOUT_PORTRAIT = "Portrait";
  public static final String LAYOUT_LANDSCAPE = "Landscape";
  public static final String COLOR_MODE_COLOR = "Color";
  public static final String COLOR_MODE_BLACK_AND_WHITE = "Black and White";
  public static final String MARGIN_TYPE_DEFAULT = "Default";
  public static final String MARGIN_TYPE_CUSTOM = "Custom";

  private final PrintSettings printSettings;
  private CloseStatus closeStatus;

  public PrintDialogModel(final PrintSettings printSettings) {
    this.printSettings = printSettings;
  }

  public void printHeadersAndFooters(final boolean printHeadersAndFooters) {
    printSettings.setDisplayHeaderFooter(printHeadersAndFooters);
  }

  public boolean isPrintHeadersAndFooters() {
    return printSettings.isDisplayHeaderFooter();
  }

  public void printBackgroundGraphics(final boolean printBackgroundGraphics) {
    printSettings.setPrintBackgrounds(printBackgroundGraphics);
  }

  public boolean isPrintBackgroundGraphics() {
    return printSettings.isPrintBackgrounds();
  }

  public void printSelectionOnly(boolean printSelectionOnly) {
    printSettings.setPrintSelectionOnly(printSelectionOnly);
  }

  public boolean isPrintSelectionOnly() {
    return printSettings.isPrintSelectionOnly();
  }

  /**
   * The duplex edge follows orientation: landscape gives SHORT_EDGE, portrait gives LONG_EDGE, and
   * false gives SIMPLEX.
   */
  public void printTwoSided(final boolean printTwoSided) {
    if (printTwoSided) {
      printSettings.setDuplexMode(printSettings.isLandscape() ?
          DuplexMode.SHORT_EDGE : DuplexMode.LONG_EDGE);
    } else {
      printSettings.setDuplexMode(DuplexMode.SIMPLEX);
    }
  }

  /**
   * True for either edge mode, whichever orientation set it.
   */
  public boolean isPrintTwoSided() {
    final DuplexMode mode = printSettings.getDuplexMode();
    return mode == DuplexMode.SHORT_EDGE || mode == DuplexMode.LONG_EDGE;
  }

  public void setPrinterName(final String printerName) {
    // Choosing the PDF entry only sets the print-to-PDF flag and the printer name keeps its
    // earlier value; choosing a printer clears the flag.
    final boolean printToPDF = SAVE_AS_PDF.equals(printerName);
    printSettings.setPrintToPDF(printToPDF);
    if (!printToPDF) {
      printSettings.setPrinterName(printerName);
    }
  }

  public void setPDFFilePath(final String pdfFilePath) {
    printSettings.setPDFFilePath(pdfFilePath);
  }

  /**
   * Empty when no printer was set, e.g. on a machine without printers.
   */
  public String getPrinterName() {
    return printSettings.getPrinterName() == null ? "" : printSettings.getPrinterName();
  }

  public boolean isPrintToPDF() {
    return printSettings.isPrintToPDF();
  }

  /**
   * Two-sided printing is re-applied after the orientation changes so the edge matches it. For
   * example, portrait LONG_EDGE followed by setLandscape(true) becomes SHORT_EDGE, while SIMPLEX
   * stays SIMPLEX. The orientation must be stored first, because printTwoSided reads isLandscape.
   */
  public void setLandscape(final boolean landscape) {
    printSettings.setLandscape(landscape);
    final DuplexMode mode = printSettings.getDuplexMode();
    printTwoSided(mode == DuplexMode.SHORT_EDGE || mode == DuplexMode.LONG_EDGE);
  }

  public boolean isLandscape() {
    return printSettings.isLandscape();
  }

  public void setPaperSize(final PaperSize paperSize) {
    printSettings.setPaperSize(paperSize);
  }

  public PaperSize getPaperSize() {
    return printSettings.getPaperSize();
  }

  public void setCopies(final int copies) {
    printSettings.setCopies(copies);
  }

  public int getCopies() {
    return printSettings.getCopies();
  }

  /**
   * true maps to COLOR and false to BLACK. isColorMode is true only for COLOR, so any other model
   * set elsewhere reads as black and white.
   */
  public void setColorMode(final boolean colorMode) {
    printSettings.setColorModel(colorMode ? ColorModel.COLOR : ColorModel.BLACK);
  }

  public boolean isColorMode() {
    return printSettings.getColorModel() == ColorModel.COLOR;
  }

  /**
   * Custom margins count as enabled whenever any margins object is set.
   */
  public boolean isCustomMarginsEnabled() {
    return printSettings.getPageMargins() != null;
  }

  public void setCustomMargins(final int topMargin, final int leftMargin, final int rightMargin,
                               final int bottomMargin) {
    // Header and footer margins are zero.
    printSettings.setPageMargins(new PageMargins(0, 0, topMargin,
        leftMargin, rightMargin, bottomMargin));
  }

  public void setCustomMargins(final PageMargins pageMargins) {
    printSettings.setPageMargins(pageMargins);
  }

  public PageMargins getCustomMargins() {
    return printSettings.getPageMargins();
  }

  /**
   * An empty list means all pages; isPrintAllPages treats a null list the same way.
   */
  public void printAllPages() {
    printSettings.setPageRanges(new ArrayList<PageRange>());
  }

  public boolean isPrintAllPages() {
    return printSettings.getPageRanges() == null || printSettings.getPageRanges().isEmpty();
  }

  /**
   * The dialog numbers pages from 1 and PageRange from 0, so printPageRanges(2, 5) stores (1, 4).
   * This replaces any earlier ranges with a single range. When to is less than from, nothing
   * changes and the previous ranges remain.
   */
  public void printPageRanges(final int from, final int to) {
    if (to >= from) {
      final List<PageRange> pageRanges = new ArrayList<PageRange>();
      pageRanges.add(new PageRange(from - 1, to - 1));
      printSettings.setPageRanges(pageRanges);
    }
  }

  /**
   * Returns only the first range, in the zero-based numbering stored by printPageRanges, or null
   * when the list is empty.
   */
  public PageRange getPrintPageRange() {
    final List<PageRange> pageRanges = printSettings.getPageRanges();
    return pageRanges.isEmpty() ? null : pageRanges.get(0);
  }

  public void setCloseStatus(final CloseStatus closeStatus) {
    this.closeStatus = closeStatus;
  }

  /**
   * Null until the dialog sets it.
   */
  public CloseStatus getCloseStatus() {
    return closeStatus;
  }

  public enum CloseStatus {

    PRINT, CANCEL

  }

}

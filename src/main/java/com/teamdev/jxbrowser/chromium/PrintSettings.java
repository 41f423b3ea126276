package com.teamdev.jxbrowser.chromium;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of the properties of a printing operation.
 * <p>
 * Note that most of the properties are needed only for a printing to printer, but some of them -
 * for printing to PDF.
 * </p>
 * For printing to PDF, you need:
 * <ol>
 * <li>Set the "printToPDF" to true;</li>
 * <li>Set the "PDFFilePath";</li>
 * <li>Set the properties that affect PDF e.g. only PageRanges, DisplayHeaderFooter etc.</li>
 * </ol>
 */
public class PrintSettings {
    private String printerName;
    /**
     * Stays 0 until setCopies is called; the setter rejects 0, but the field itself is never
     * checked.
     */
    private int copies;
    private boolean landscape;
    private boolean printBackgrounds;
    private boolean printSelectionOnly;
    private boolean displayHeaderFooter;
    private PageMargins pageMargins;
    private ColorModel colorModel;
    private DuplexMode duplexMode;
    private PaperSize paperSize;
    /**
     * Empty until setPageRanges is called.
     */
    private List<PageRange> pageRanges = new ArrayList<PageRange>();
    private boolean printToPdf;
    private String pdfFilePath;

    /**
     * Checks if the page will be printed to PDF.
     *
     * @return {@code true} if document has to be printed to PDF, {@code false} otherwise
     */
    public boolean isPrintToPDF() {
        return printToPdf;
    }

    /**
     * Sets "print to PDF" flag to instruct printing the page to PDF.
     *
     * @param printToPdf "print to PDF" flag
     */
    public void setPrintToPDF(boolean printToPdf) {
        this.printToPdf = printToPdf;
    }

    /**
     * Returns the file path for saving the PDF.
     *
     * @return the file path for saving the PDF
     */
    public String getPdfFilePath() {
        return pdfFilePath;
    }

    /**
     * Sets the file path for saving the PDF.
     *
     * @param pdfFilePath the file path for saving the PDF
     */
    public void setPDFFilePath(String pdfFilePath) {
        this.pdfFilePath = pdfFilePath;
    }

    /**
     * Returns the selected printer name.
     *
     * @return the selected printer name
     */
    public String getPrinterName() {
        return printerName;
    }

    /**
     * Returns a copy of the page ranges to be printed.
     *
     * @return the list of page ranges to be printed
     */
    public List<PageRange> getPageRanges() {
        // The copy protects this list from changes made through the returned value, but the
        // PageRange elements are shared.
        return new ArrayList<>(pageRanges);
    }

    /**
     * Sets the page ranges to be printed.
     *
     * @param pageRanges the list of page ranges to be printed
     * @throws IllegalArgumentException if the 'ranges' parameter is null
     */
    public void setPageRanges(List<PageRange> pageRanges) {
        // Null is rejected while an empty list is accepted, so an empty list is the way to express
        // "no ranges".
        if (pageRanges == null) {
            throw new IllegalArgumentException("The 'ranges' parameter cannot be null.");
        }
        // The caller's list is stored by reference, so later changes the caller makes to it change
        // these settings.
        this.pageRanges = pageRanges;
    }

    /**
     * Returns the paper size to be printed to the PDF.
     *
     * @return the paper size to be printed to the PDF.
     */
    public PaperSize getPaperSize() {
        return paperSize;
    }

    /**
     * Sets the paper size to be printed to the PDF.
     *
     * @param paperSize paper size to be printed to the PDF
     */
    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    /**
     * Sets the selected printer name.
     *
     * @param printerName the selected printer name
     * @throws IllegalArgumentException if {@code printerName} is {@code null} or empty
     */
    public void setPrinterName(String printerName) {
        // The printer name may be null as an initial value, but once a name is set it can never be
        // cleared or made empty.
        if (printerName == null || printerName.isEmpty()) {
            throw new IllegalArgumentException("The 'printerName' parameter cannot be null or empty.");
        }
        this.printerName = printerName;
    }

    /**
     * Returns the copies to print.
     *
     * @return the copies to print
     */
    public int getCopies() {
        return copies;
    }

    /**
     * Sets the copies to print.
     *
     * @param copies a number of copies. Should be >= 1.
     */
    public void setCopies(int copies) {
        // Zero and negative values throw, so any value stored through this setter is at least 1.
        if (copies <= 0) {
            throw new IllegalArgumentException("The 'copies' parameter must be > 0");
        }
        this.copies = copies;
    }

    /**
     * Returns print background flag.
     *
     * @return print background flag
     */
    public boolean isPrintBackgrounds() {
        return printBackgrounds;
    }

    /**
     * Adds the page background images to the printed document.
     *
     * @param printBackgrounds whether the page background images should be printed. The default is false.
     */
    public void setPrintBackgrounds(boolean printBackgrounds) {
        this.printBackgrounds = printBackgrounds;
    }

    /**
     * Returns whether the Header/Footer section is displayed during the print operation.
     *
     * @return {@code true} if the Header/Footer section should be displayed, {@code false} otherwise.
     */
    public boolean isDisplayHeaderFooter() {
        return displayHeaderFooter;
    }

    /**
     * Allows to show header/footer section during the print operation if the output is PDF.
     *
     * @param displayHeaderFooter if set to {@code false} then the header and footer are not displayed.
     */
    public void setDisplayHeaderFooter(boolean displayHeaderFooter) {
        this.displayHeaderFooter = displayHeaderFooter;
    }

    /**
     * Returns the landscape orientation flag.
     *
     * @return the landscape orientation flag
     */
    public boolean isLandscape() {
        return landscape;
    }

    /**
     * Sets the landscape orientation flag.
     *
     * @param landscape whether the document should be printed in landscape orientation or not
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * Returns printed document margins.
     *
     * @return printed document margins
     */
    public PageMargins getPageMargins() {
        return pageMargins;
    }

    /**
     * Sets printed document margins.
     *
     * @param pageMargins specify margins for the left, right, top and bottom.
     */
    public void setPageMargins(PageMargins pageMargins) {
        this.pageMargins = pageMargins;
    }

    /**
     * Returns the model used for the output color.
     *
     * @return the model used for the output color
     */
    public ColorModel getColorModel() {
        return colorModel;
    }

    /**
     * Sets the model to be used for the output color.
     *
     * @param colorModel the model to be used for the output color
     */
    public void setColorModel(ColorModel colorModel) {
        this.colorModel = colorModel;
    }

    /**
     * Returns the duplex mode.
     *
     * @return the duplex mode
     */
    public DuplexMode getDuplexMode() {
        return duplexMode;
    }

    /**
     * Sets the duplex mode.
     *
     * @param duplexMode the duplex mode
     */
    public void setDuplexMode(DuplexMode duplexMode) {
        this.duplexMode = duplexMode;
    }

    /**
     * Returns boolean value, meaning whether or not to print selected area only of web-page.
     *
     * @return flag, which is responsible for printing rectangular area of web-page
     */
    public boolean isPrintSelectionOnly() {
        return printSelectionOnly;
    }

    /**
     * Sets flag to instruct how to print web-page.
     * If flag is <code>false</code> then whole web-page will be printed.
     *
     * If flag is <code>true</code> then only selected area of web-page will be printed.
     *
     * @param printSelectionOnly - flag for printing selected area
     */
    public void setPrintSelectionOnly(boolean printSelectionOnly) {
        this.printSelectionOnly = printSelectionOnly;
    }
}

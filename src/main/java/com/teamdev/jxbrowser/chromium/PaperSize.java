package com.teamdev.jxbrowser.chromium;

/**
 * Paper sizes for printing, width and height in microns. DEFAULT leaves the size to the printer.
 */
public enum PaperSize {
    /**
     * Zero width and height mark DEFAULT, and the print reply sends them unchanged.
     */
    DEFAULT(0, 0),
    A3(297000, 420000),
    /**
     * For example, A4 is 210 by 297 mm, which gives 210000 by 297000 microns.
     */
    A4(210000, 297000),
    A5(148000, 210000),
    B4(250000, 353000),
    B5(176000, 250000),
    LETTER(215900, 279400),
    LEGAL(215900, 355600),
    TABLOID(279400, 431800);

    private final int width;
    private final int height;

    PaperSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

/*
 * Immutable holder of six custom print margins, read back through one getter each; no unit or
 * range check is applied to the values.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * The custom margins of a printed page: header, footer, top, left, right and bottom.
 */
public final class PageMargins {
    private final int header;
    private final int footer;
    private final int top;
    private final int left;
    private final int right;
    private final int bottom;

    /**
     * Argument order is header, footer, then top, left, right, bottom; since all six are int,
     * swapping two still compiles, so callers must follow this order exactly.
     */
    public PageMargins(int header, int footer, int top, int left, int right, int bottom) {
        this.header = header;
        this.footer = footer;
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }

    public int getHeader() {
        return header;
    }

    public int getFooter() {
        return footer;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    @Override
    public String toString() {
        // Prints the fields in constructor order.
        return "PageMargins{" +
                "header=" + header +
                ", footer=" + footer +
                ", top=" + top +
                ", left=" + left +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }
}

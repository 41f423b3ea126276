/*
 * Immutable inclusive page range for printing, with a debug toString.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * A range of pages to print, both ends included.
 */
public final class PageRange {
    private final int from;
    private final int to;

    /**
     * Stored as given: PageRange(3, 3) covers just page 3, and PageRange(2, 4) covers pages 2, 3
     * and 4.
     */
    public PageRange(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    @Override
    public String toString() {
        return "PageRange{" +
                "from=" + from +
                ", to=" + to +
                '}';
    }
}

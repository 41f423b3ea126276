package com.teamdev.jxbrowser.chromium;

/**
 * The outcome of finding text: the ordinal of the selected match and the number of matches.
 */
public final class SearchResult {
    /**
     * Both numbers are stored as given; nothing checks that the index lies within the number of
     * matches.
     */
    private final int indexOfSelectedMatch;
    private final int numberOfMatches;

    public SearchResult(int indexOfSelectedMatch, int numberOfMatches) {
        this.indexOfSelectedMatch = indexOfSelectedMatch;
        this.numberOfMatches = numberOfMatches;
    }

    public int getIndexOfSelectedMatch() {
        return indexOfSelectedMatch;
    }

    public int getNumberOfMatches() {
        return numberOfMatches;
    }

    @Override
    public String toString() {
        return "SearchResult{" +
                "indexOfSelectedMatch=" + indexOfSelectedMatch +
                ", numberOfMatches=" + numberOfMatches +
                '}';
    }
}

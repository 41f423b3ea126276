package com.teamdev.jxbrowser.chromium;

/**
 * The text to find on a page and how to find it.
 */
public final class SearchParams {
    private final String searchText;
    private final boolean forward;
    private final boolean matchCase;

    /**
     * Searches forward, ignoring case.
     */
    public SearchParams(String searchText) {
        // The same as calling the three-argument form with true for forward and false for
        // matchCase.
        this(searchText, true, false);
    }

    /**
     * The text is stored as given; null or empty text is not rejected here.
     */
    public SearchParams(String searchText, boolean forward, boolean matchCase) {
        this.searchText = searchText;
        this.forward = forward;
        this.matchCase = matchCase;
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isForward() {
        return forward;
    }

    public boolean isMatchCase() {
        return matchCase;
    }
}

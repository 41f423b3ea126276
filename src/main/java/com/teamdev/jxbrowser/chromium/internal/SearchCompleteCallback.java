package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.SearchResult;

/**
 * Receives the result of one find-text request.
 */
public interface SearchCompleteCallback {

    /**
     * Called with the result of the request this callback was given for.
     */
    void searchComplete(SearchResult result);
}

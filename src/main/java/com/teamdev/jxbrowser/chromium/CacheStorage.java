package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.Callback;

/**
 * Declares cache clearing, either with no argument or with a Callback.
 */
public interface CacheStorage {
    void clearCache();
    void clearCache(Callback callback);
}

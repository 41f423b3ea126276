package com.teamdev.jxbrowser.chromium.internal;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gives each new browser context an id from 1 up, so none equals the default context's -1.
 */
public final class BrowserContextIDGenerator {

    private static final AtomicInteger lastID = new AtomicInteger();

    private BrowserContextIDGenerator() {
    }

    public static int generate() {
        // The atomic increment keeps concurrent calls from getting the same id; the first id is 1.
        return lastID.incrementAndGet();
    }
}

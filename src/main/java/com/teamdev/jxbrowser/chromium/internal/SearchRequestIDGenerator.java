package com.teamdev.jxbrowser.chromium.internal;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gives each find-text request an id that no other call, from any thread, gets.
 */
public final class SearchRequestIDGenerator {

    private static final AtomicInteger lastID = new AtomicInteger();

    private SearchRequestIDGenerator() {
    }

    public static int generate() {
        // The first call returns 1; each later call returns one more, even across threads.
        return lastID.incrementAndGet();
    }
}

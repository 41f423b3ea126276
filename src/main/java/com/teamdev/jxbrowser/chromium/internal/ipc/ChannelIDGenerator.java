package com.teamdev.jxbrowser.chromium.internal.ipc;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gives each new Browser channel an id that no other call, from any thread, gets.
 */
public final class ChannelIDGenerator {

    private static final AtomicInteger lastID = new AtomicInteger();

    private ChannelIDGenerator() {
    }

    public static int generate() {
        // The first id is 1; the atomic increment keeps concurrent callers from sharing an id.
        return lastID.incrementAndGet();
    }
}

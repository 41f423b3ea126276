package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gives each message a uid that no other call, from any thread, gets.
 */
public final class MessageUIDGenerator {

    private static final AtomicInteger lastUID = new AtomicInteger();

    private MessageUIDGenerator() {
    }

    /**
     * The first call returns 1. Past Integer.MAX_VALUE the counter wraps to negative values.
     */
    public static int generate() {
        return lastUID.incrementAndGet();
    }
}

/*
 * Waits on a latch for a bounded number of seconds (120 by default) and throws the supplied
 * exception on timeout; on interrupt it restores the thread's interrupt flag and returns without
 * throwing.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class LatchUtil {
    public static final int WAIT_SECONDS = 120;

    public static void await(final CountDownLatch latch, final RuntimeException failure) {
        await(latch, failure, WAIT_SECONDS);
    }

    public static void await(final CountDownLatch latch, final RuntimeException failure, int wait) {
        try {
            final boolean released = latch.await(wait, TimeUnit.SECONDS);
            if (!released) {
                throw failure;
            }
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }
}

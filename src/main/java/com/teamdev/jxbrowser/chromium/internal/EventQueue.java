/*
 * Runs submitted tasks on a background executor whose threads all carry the given name, logging
 * any exception a task throws instead of letting it escape. The fixed factory gives a single
 * thread that runs tasks one at a time in order, while the cached factory can run several at once.
 * dispose stops the executor from accepting new tasks.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents the event queue.
 * <p/>
 * This class is thread safe.
 */
public final class EventQueue {
    private static final Logger logger = LoggerProvider.getBrowserLogger();
    private final ExecutorService executor;

    public static EventQueue createFixedEventQueue(final String threadName) {
        // A pool of one thread runs tasks strictly in the order they were submitted, one after
        // another.
        return new EventQueue(Executors.newFixedThreadPool(1, new ThreadFactory() {
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, threadName);
            }
        }));
    }

    public static EventQueue createCachedEventQueue(final String threadName) {
        // A cached pool starts new threads as needed and reuses idle ones, so tasks may run at the
        // same time and in any order.
        return new EventQueue(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, threadName);
            }
        }));
    }

    private EventQueue(ExecutorService executor) {
        this.executor = executor;
    }

    public final void invokeLater(final Runnable runnable) {
        executor.submit(new Runnable() {
            public void run() {
                // Only Exception is caught and logged; an Error is captured by the discarded
                // Future and goes unreported.
                try {
                    runnable.run();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Failed to execute task", e);
                }
            }
        });
    }

    public final void dispose() {
        logger.info("Shutting down event queue...");
        // shutdown does not wait: tasks already queued still run, and later invokeLater calls are
        // rejected with RejectedExecutionException.
        executor.shutdown();
        logger.info("Shutting down event queue... [DONE]");
    }
}

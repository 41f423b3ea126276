/*
 * Runs the most recently submitted task on a daemon timer thread, checking once per period. invoke
 * replaces the pending task under the executor's lock. The timer task runs it and clears it under
 * the same lock, so each submission runs at most once, and of several submissions between ticks
 * only the last runs. Nothing runs until start is called.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * A simple executor of tasks.
 */
public class TaskExecutor {
    private final long periodMillis;
    private final String threadName;
    private volatile Runnable pendingTask;

    private Timer timer;

    public TaskExecutor(String threadName) {
        // The default period is read from jxbrowser.task.executor.timeout.ms and is 250 ms when
        // unset. A non-numeric value throws NumberFormatException here.
        this(threadName, Integer.valueOf(System.getProperty("jxbrowser.task.executor.timeout.ms", "250")), TimeUnit.MILLISECONDS);
    }

    public TaskExecutor(String threadName, long period, TimeUnit timeUnit) {
        this.threadName = threadName;
        this.periodMillis = timeUnit.toMillis(period);
    }

    public void start() {
        if (timer == null) {
            timer = new Timer(threadName, true);
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    synchronized (TaskExecutor.this) {
                        if (pendingTask != null) {
                            try {
                                pendingTask.run();
                            } finally {
                                // Reset the pending task even if it throws.
                                pendingTask = null;
                            }
                        }
                    }
                }
            }, 0, periodMillis);
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized void invoke(Runnable runnable) {
        pendingTask = runnable;
    }
}

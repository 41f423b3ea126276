/*
 * Disposes a browser once its pending print jobs have finished. run() polls browser.printJobs
 * every 50 ms until the map is empty. It then queues dispose() on the browser's event queue.
 */
package com.teamdev.jxbrowser.chromium;

import java.util.concurrent.TimeUnit;

final class BrowserDisposer implements Runnable {
    final Browser browser;

    BrowserDisposer(Browser browser) {
        this.browser = browser;
    }

    @Override
    public final void run() {
        // Wait until all pending print jobs are finished
        while (!browser.printJobs.isEmpty()) {
            try {
                TimeUnit.MILLISECONDS.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // dispose() runs on the event queue, not on the thread that did the waiting.
        browser.eventQueue.invokeLater(new Runnable() {
            @Override
            public final void run() {
                browser.dispose();
            }
        });
    }
}

package com.teamdev.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Test support: waiting for what the stand-in does on its own threads.
 */
public final class Waits {

    private Waits() {
    }

    /**
     * Waits up to 10 seconds for the condition, then asserts it.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // There are up to 200 checks 50 ms apart, about 10 seconds. The condition is called once
        // more for the assertion, so one that turns true just after the last sleep still passes.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /**
     * Loads the URL: null when the page finished, else its failure.
     */
    public static FailLoadingEvent load(Browser browser, String url) throws Exception {
        // Only the first finish or failure completes the future; later events are ignored.
        CompletableFuture<FailLoadingEvent> end = new CompletableFuture<>();
        LoadAdapter listener = new LoadAdapter() {
            @Override
            public void onFinishLoadingFrame(FinishLoadingEvent event) {
                end.complete(null);
            }

            @Override
            public void onFailLoadingFrame(FailLoadingEvent event) {
                end.complete(event);
            }
        };
        browser.addLoadListener(listener);
        try {
            browser.loadURL(url);
            // If neither event arrives within 20 seconds, get throws TimeoutException.
            return end.get(20, TimeUnit.SECONDS);
        } finally {
            // The listener is removed even on a timeout, so repeated loads on one browser do not
            // stack listeners.
            browser.removeLoadListener(listener);
        }
    }
}

package com.teamdev.jxbrowser.chromium.events;

import java.util.EventListener;

/**
 * Hears when a print job has ended.
 */
public interface PrintJobListener extends EventListener {
    /**
     * Called when a job ends; check event.isSuccess() for the outcome.
     */
    void onPrintingDone(PrintJobEvent event);
}

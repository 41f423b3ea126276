package com.teamdev.jxbrowser.chromium;

/**
 * Handles the print requests of a browser.
 */
public interface PrintHandler {
    /**
     * Called with the job to print; its settings may be changed here. Null counts as CANCEL.
     */
    PrintStatus onPrint(PrintJob printJob);
}

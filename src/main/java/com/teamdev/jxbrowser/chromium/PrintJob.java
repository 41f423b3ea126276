package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.PrintJobListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A print job with its settings and listeners.
 */
public class PrintJob {
    /**
     * The settings object is kept by reference, so changes made through getPrintSettings() after
     * construction affect this job.
     */
    private final PrintSettings printSettings;
    private final List<PrintJobListener> printJobListeners;

    public PrintJob(PrintSettings printSettings) {
        this.printSettings = printSettings;
        // A copy-on-write list lets listeners be added or removed while another thread iterates
        // over them.
        printJobListeners = new CopyOnWriteArrayList<>();
    }

    public PrintSettings getPrintSettings() {
        return printSettings;
    }

    /**
     * Adds {@link PrintJobListener} to print job.
     *
     * @param listener {@link PrintJobListener} instance to add
     * @see #getPrintJobListeners()
     * @see #removePrintJobListener(PrintJobListener)
     */
    public void addPrintJobListener(PrintJobListener listener) {
        // Duplicates are ignored, so each listener is registered at most once, compared by
        // equals().
        if (!printJobListeners.contains(listener)) {
            printJobListeners.add(listener);
        }
    }

    /**
     * Removes listener from print job.
     *
     * @param listener {@link PrintJobListener} instance for remove
     * @see #getPrintJobListeners()
     * @see #addPrintJobListener(PrintJobListener)
     */
    public void removePrintJobListener(PrintJobListener listener) {
        printJobListeners.remove(listener);
    }

    /**
     * Returns {@link PrintJobListener} list which is registered with print job
     *
     * @return list of {@link PrintJobListener} instances
     * @see #addPrintJobListener(PrintJobListener)
     * @see #removePrintJobListener(PrintJobListener)
     */
    public List<PrintJobListener> getPrintJobListeners() {
        // Returns a snapshot, so changes to the returned list do not affect the registered
        // listeners.
        return new ArrayList<>(printJobListeners);
    }
}

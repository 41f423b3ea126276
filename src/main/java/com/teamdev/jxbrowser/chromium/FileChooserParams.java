/*
 * Hands a file chooser its browser, mode and suggested file name and takes back the chosen paths;
 * the selection starts empty and each setSelectedFiles call replaces it.
 */
package com.teamdev.jxbrowser.chromium;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The parameters of a file chooser; the handler stores the chosen paths with
 * {@link #setSelectedFiles(String...)}.
 */
public final class FileChooserParams {
    private final Browser browser;
    private final FileChooserMode mode;
    private final String defaultFileName;
    private List<String> selectedFiles;

    public FileChooserParams(Browser browser, FileChooserMode mode, String defaultFileName) {
        this.browser = browser;
        this.mode = mode;
        this.defaultFileName = defaultFileName;
        this.selectedFiles = new ArrayList<String>();
    }

    public Browser getBrowser() {
        return browser;
    }

    public FileChooserMode getMode() {
        return mode;
    }

    public String getDefaultFileName() {
        return defaultFileName;
    }

    /**
     * Returns a copy, so a caller editing the list leaves the stored selection unchanged.
     */
    public List<String> getSelectedFiles() {
        return new ArrayList<String>(selectedFiles);
    }

    public void setSelectedFiles(String... selectedFiles) {
        // Copies the varargs into a new list, so a later change to the caller's array doesn't
        // alter the selection; with no arguments the selection becomes empty.
        this.selectedFiles = new ArrayList<String>(Arrays.asList(selectedFiles));
    }
}

package com.teamdev.jxbrowser.chromium;

/**
 * The data a request uploads.
 */
public interface UploadData {
    /**
     * Each implementation reports one of the four UploadDataType kinds.
     */
    UploadDataType getType();
}

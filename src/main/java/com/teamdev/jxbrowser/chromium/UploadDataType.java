package com.teamdev.jxbrowser.chromium;

/**
 * The kind of data a request uploads.
 */
public enum UploadDataType {
    /**
     * Unlike most enums in this package, these constants carry no numeric code.
     */
    FORM_URL_ENCODED,
    MULTIPART_FORM_DATA,
    PLAIN_TEXT,
    BYTES
}

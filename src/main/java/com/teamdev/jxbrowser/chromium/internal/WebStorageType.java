package com.teamdev.jxbrowser.chromium.internal;

/**
 * The two kinds of web storage of a frame.
 */
public enum WebStorageType {
    /**
     * LOCAL persists across sessions; SESSION lasts only as long as the page session.
     */
    LOCAL,
    SESSION
}

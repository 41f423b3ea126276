package com.teamdev.jxbrowser.chromium.internal;

/**
 * Loads a native library from a file.
 */
public final class LibraryLoader {

    private LibraryLoader() {
    }

    /**
     * The path must be absolute.
     */
    public static void loadLibrary(String path) {
        // System.load throws UnsatisfiedLinkError for a relative path.
        System.load(path);
    }
}

package com.teamdev.jxbrowser.chromium;

/**
 * The local or session web storage of a frame.
 */
public interface WebStorage {
    /**
     * Counts and indexes are long, matching the index type that key takes.
     */
    long length();

    String key(long index);

    String getItem(String key);

    boolean setItem(String key, String newValue);

    boolean removeItem(String key);

    boolean clear();

    boolean contains(String key);
}

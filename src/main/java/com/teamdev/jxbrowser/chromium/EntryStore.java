/*
 * Keeps entries in an in-memory list in the order they were added; subclasses supply the file
 * checks, creation, loading and saving.
 */
package com.teamdev.jxbrowser.chromium;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds store entries in memory; subclasses read and write them.
 */
abstract class EntryStore {
    private final List<StoreEntry> entries = new ArrayList<StoreEntry>();

    abstract boolean exists();

    abstract boolean createFile();

    abstract void load();

    abstract void save();

    final void addEntry(StoreEntry entry) {
        entries.add(entry);
    }

    final int getEntryCount() {
        return entries.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getEntryCount() - 1.
     */
    final StoreEntry getEntry(int index) {
        return entries.get(index);
    }
}

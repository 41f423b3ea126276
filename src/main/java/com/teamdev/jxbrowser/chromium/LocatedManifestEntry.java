package com.teamdev.jxbrowser.chromium;

/**
 * A licence entry together with the URL of the manifest it was read from.
 */
public class LocatedManifestEntry {
    private final ManifestEntry entry;
    private final String location;

    /**
     * Keeps the entry with its manifest URL, and neither value is checked.
     */
    public LocatedManifestEntry(ManifestEntry entry, String location) {
        this.entry = entry;
        this.location = location;
    }
}

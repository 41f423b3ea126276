package com.teamdev.jxbrowser.chromium;

import java.io.IOException;
import java.io.InputStream;

/**
 * A licence block that starts with its date line.
 */
public class DatedManifestEntry extends ManifestEntry {

    /**
     * Reads the block through ManifestEntry. Any IOException from the stream reaches the caller.
     */
    public DatedManifestEntry(InputStream stream) throws IOException {
        super(stream);
    }
}

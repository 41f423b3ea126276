package com.teamdev.jxbrowser.chromium;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * One licence block of a manifest, read as "name: value" lines.
 */
public class ManifestEntry {
    /**
     * When a name repeats in the stream, the later line overwrites the earlier value.
     */
    private final Map<String, String> values = new HashMap<String, String>();

    /**
     * Reads the stream to its end but never closes it, so the caller still owns it.
     */
    public ManifestEntry(InputStream stream) throws IOException {
        // No charset is named, so the platform default charset decodes the bytes.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line;
        while ((line = reader.readLine()) != null) {
            // Only the first ':' splits the name from the value; a line without one is skipped.
            int index = line.indexOf(':');
            if (index != -1) {
                // For example, "Name: a:b" gives the name "Name" and the value "a:b".
                values.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
            }
        }
    }

    /**
     * Returns null when the entry has no line with that name.
     */
    public String getValue(String name) {
        return values.get(name);
    }

    /**
     * No decoder ships with this build: the string is handed back unchanged.
     */
    public static String decode(String encoded) {
        return encoded;
    }
}

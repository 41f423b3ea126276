package com.teamdev.jxbrowser.chromium;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * A very basic implementation of EntryStore that stores data in a 
 * file.
 *
 */
class FileBackedStore extends EntryStore {
    private final File file;

    FileBackedStore(File storeFile) {
        this.file = storeFile;
    }

    /**
     * Entries are held by EntryStore; this class only reads and writes them as text lines.
     */
    @Override
    final boolean exists() {
        return file.exists();
    }

    @Override
    final boolean createFile() {
        // Reports false both when the file already exists and when creation throws.
        boolean result;
        try {
            result = file.createNewFile();
        } catch(Exception e) {
            result = false;
        }
        return result;
    }

    @Override
    final void load() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Uses the platform default charset, matching getBytes() in save.
            final InputStreamReader isr = new InputStreamReader(fis);
            final BufferedReader br = new BufferedReader(isr);
            String line = br.readLine();
            StringTokenizer st = null;
            while (line != null) {
                // A single line is in the form:
                // <key>:<value>:<domain>
                line = StoreCodec.decode(line); 
                st = new StringTokenizer(line, ":");
                if (st.hasMoreTokens()) {
                    final String key = st.nextToken();
                    if (st.hasMoreTokens()) {
                        final String value = st.nextToken();
                        if (st.hasMoreTokens()) {
                            final String domain = st.nextToken();
                            addEntry(new StoreEntry(key, value,
                                    domain));
                        }
                    }
                }                            
                line = br.readLine();
            }
            br.close();
            isr.close();
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {}
            }
        }
    }

    @Override
    final void save() {
        FileOutputStream fos = null;
        try  {
            fos = new FileOutputStream(file, false);
            final int count = getEntryCount();
            for (int i = 0; i < count; ++i) {
                final StoreEntry nvp = getEntry(i);
                final StringBuffer token = new StringBuffer();
                token.append(nvp.getKey()).append(':');
                // String.valueOf writes "null" for a null value, so the line still has three
                // fields.
                token.append(String.valueOf(nvp.getValue())).append(':');
                token.append(nvp.getDomain());
                fos.write(StoreCodec.encode(token.toString())
                        .getBytes());
                fos.write('\n');
                fos.flush();
            }
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {}
            }
        }
    }
}

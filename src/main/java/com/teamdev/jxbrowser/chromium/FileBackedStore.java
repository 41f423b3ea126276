/*
 * Stores the entries held by EntryStore in a text file, one per line, and reads them back. save
 * writes each entry as key:value:domain, passes the line through StoreCodec.encode and adds a
 * newline. load reads each line, decodes it with StoreCodec.decode, splits it on ':' and passes
 * the result to addEntry.
 */
package com.teamdev.jxbrowser.chromium;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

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

    @Override
    final boolean exists() {
        return file.exists();
    }

    @Override
    final boolean createFile() {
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
            // No charset is given, so the platform default decodes the bytes, matching the
            // getBytes call in save.
            final InputStreamReader isr = new InputStreamReader(fis);
            final BufferedReader br = new BufferedReader(isr);
            String line = br.readLine();
            while (line != null) {
                // A single line is in the form:
                // <key>:<value>:<domain>
                line = StoreCodec.decode(line); 
                // split keeps empty fields, so an empty value is read back as it was saved.
                final String[] fields = line.split(":", -1);
                // A line with fewer than three fields is skipped without an error, such as a blank
                // line, which splits to one empty field.
                if (fields.length >= 3) {
                    addEntry(new StoreEntry(fields[0], fields[1], fields[2]));
                }
                line = br.readLine();
            }
            // Closing the reader also closes fis; the finally block closes fis again for the case
            // where reading throws first.
            br.close();
            isr.close();
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to load " + file, e);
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
            // false truncates, so the file ends up holding only the current entries.
            fos = new FileOutputStream(file, false);
            final int count = getEntryCount();
            for (int i = 0; i < count; ++i) {
                final StoreEntry nvp = getEntry(i);
                final StringBuffer token = new StringBuffer();
                token.append(nvp.getKey()).append(':');
                // A null value is written as the text null and reads back as that string.
                token.append(String.valueOf(nvp.getValue())).append(':');
                token.append(nvp.getDomain());
                fos.write(StoreCodec.encode(token.toString())
                        .getBytes());
                fos.write('\n');
                fos.flush();
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to save " + file, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {}
            }
        }
    }
}

package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.UploadDataUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Multipart form data: the form's key/value pairs plus its file pairs (a key and the names of the
 * files sent under it).
 */
public class MultipartFormData extends FormData {
    private final Map<String, List<String>> files;

    public MultipartFormData() {
        // A TreeMap keeps the file keys sorted, so getFileKeys iterates in key order.
        this.files = new TreeMap<String, List<String>>();
    }

    public MultipartFormData(Map<String, List<String>> pairs, Map<String, List<String>> files) {
        super(pairs);
        // Copies the map entries but shares the lists inside them. A null files map throws
        // NullPointerException.
        this.files = new TreeMap<String, List<String>>(files);
    }

    public Set<String> getFileKeys() {
        // This is a live view, so removing a key here removes its file pair.
        return files.keySet();
    }

    public List<String> getFiles(String key) {
        return files.get(key);
    }

    /**
     * Replaces the files sent under the key.
     */
    public void setFilePair(String key, String... fileNames) {
        // Arrays.asList gives a fixed-size list, so adding to what getFiles returns throws
        // UnsupportedOperationException.
        files.put(key, Arrays.asList(fileNames));
    }

    public void removeAllFilePairs() {
        files.clear();
    }

    @Override
    public UploadDataType getType() {
        return UploadDataType.MULTIPART_FORM_DATA;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MultipartFormData) || !super.equals(o)) {
            return false;
        }
        return UploadDataUtils.isKeyValuePairsEquals(files, ((MultipartFormData) o).files);
    }

    @Override
    public int hashCode() {
        // Files are left out of the hash. This still agrees with equals, because equal objects
        // also match on the pairs.
        return super.hashCode();
    }
}

package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.UploadDataUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * URL-encoded form data: keys, each with its values.
 */
public class FormData implements UploadData {
    private final Map<String, List<String>> pairs;

    public FormData() {
        // A TreeMap keeps the keys sorted, and a null key throws NullPointerException.
        this.pairs = new TreeMap<String, List<String>>();
    }

    public FormData(Map<String, List<String>> pairs) {
        // Copies the map but not its value lists, which stay shared with the caller.
        this.pairs = new TreeMap<String, List<String>>(pairs);
    }

    public Set<String> getPairKeys() {
        return pairs.keySet();
    }

    public List<String> getPairValues(String key) {
        return pairs.get(key);
    }

    /**
     * Replaces the values sent under the key.
     */
    public void setPair(String key, String... values) {
        // Arrays.asList gives a fixed-size list backed by the array. Values can be replaced in
        // place, but none can be added.
        pairs.put(key, Arrays.asList(values));
    }

    public void removeAllPairs() {
        pairs.clear();
    }

    @Override
    public UploadDataType getType() {
        return UploadDataType.FORM_URL_ENCODED;
    }

    /**
     * Two forms are equal when they have the same keys with the same values, in any order.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FormData)) {
            return false;
        }
        return UploadDataUtils.isKeyValuePairsEquals(pairs, ((FormData) o).pairs);
    }

    @Override
    public int hashCode() {
        // Hashes only the keys, so forms that equals treats as the same get the same hash whatever
        // the value order.
        return pairs.keySet().hashCode();
    }
}

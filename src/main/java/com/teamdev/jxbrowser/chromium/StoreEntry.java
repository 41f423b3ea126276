package com.teamdev.jxbrowser.chromium;

/**
 * One stored key and value with the domain it belongs to.
 */
final class StoreEntry {
    private final String key;
    private final String value;
    private final String domain;

    /**
     * Key, value and domain are stored as given, nulls included, and never change afterwards.
     */
    StoreEntry(String key, String value, String domain) {
        this.key = key;
        this.value = value;
        this.domain = domain;
    }

    String getKey() {
        return key;
    }

    String getValue() {
        return value;
    }

    String getDomain() {
        return domain;
    }
}

package com.teamdev.jxbrowser.chromium;

/**
 * Holds the string representation of a JSON document.
 *
 */
public class JSONString {

    private final String value;

    /**
     * Creates new {@link JSONString}.
     *
     * @param value The string representation of JSON document
     */
    public JSONString(String value) {
        // Null and empty are rejected; the content itself is not checked to be JSON.
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("The value string cannot be null or empty.");
        }

        this.value = value;
    }

    /**
     * Returns JSON document.
     *
     * @see JSONString#JSONString(String)
     */
    public String getValue() {
        return value;
    }
}

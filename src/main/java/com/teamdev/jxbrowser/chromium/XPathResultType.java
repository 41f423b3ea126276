/*
 * Lists the XPath result types with their DOM numbers. getValue gives the number to send, and from
 * turns a received number back into a constant.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * The result types of an XPath evaluation, with the numbers the DOM gives them.
 */
public enum XPathResultType {
    ANY_TYPE(0),
    NUMBER_TYPE(1),
    STRING_TYPE(2),
    BOOLEAN_TYPE(3),
    UNORDERED_NODE_ITERATOR_TYPE(4),
    ORDERED_NODE_ITERATOR_TYPE(5),
    UNORDERED_NODE_SNAPSHOT_TYPE(6),
    ORDERED_NODE_SNAPSHOT_TYPE(7),
    ANY_UNORDERED_NODE_TYPE(8),
    FIRST_ORDERED_NODE_TYPE(9);

    private final int value;

    XPathResultType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A linear scan over the constants, so from(4) gives UNORDERED_NODE_ITERATOR_TYPE. A number
     * outside 0 to 9 throws IllegalArgumentException.
     */
    public static XPathResultType from(int value) {
        for (XPathResultType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}

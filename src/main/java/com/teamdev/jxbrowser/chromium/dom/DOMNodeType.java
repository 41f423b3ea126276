/*
 * Lists the DOM node types with their DOM numbers, 1 to 12. valueOf(long) turns a received number
 * into a constant.
 */
package com.teamdev.jxbrowser.chromium.dom;

/**
 * The DOM node types, with the numbers the DOM gives them.
 */
public enum DOMNodeType {
    ELEMENT_NODE(1),
    ATTRIBUTE_NODE(2),
    TEXT_NODE(3),
    CDATA_SECTION_NODE(4),
    ENTITY_REFERENCE_NODE(5),
    ENTITY_NODE(6),
    PROCESSING_INSTRUCTION_NODE(7),
    COMMENT_NODE(8),
    DOCUMENT_NODE(9),
    DOCUMENT_TYPE_NODE(10),
    DOCUMENT_FRAGMENT_NODE(11),
    NOTATION_NODE(12);

    private final long value;

    DOMNodeType(long value) {
        this.value = value;
    }

    /**
     * A number with no constant, such as 0 or 13, throws IllegalArgumentException.
     */
    public static DOMNodeType valueOf(long value) {
        for (DOMNodeType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}

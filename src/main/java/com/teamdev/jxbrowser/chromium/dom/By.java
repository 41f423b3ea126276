/*
 * Describes an element lookup as a Type paired with the string to search for, and callers read
 * both back through getType and getValue. The constructor is private, so every By comes from one
 * of the six static factories.
 */
package com.teamdev.jxbrowser.chromium.dom;

/**
 * How to find elements: by id, tag name, name, class name, CSS selector or XPath expression.
 */
public final class By {
    private final Type type;
    private final String value;

    private By(Type type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * No factory checks its string. A null id is stored as given and prints as value='null' in
     * toString.
     */
    public static By id(String id) {
        return new By(Type.ID, id);
    }

    public static By tagName(String tagName) {
        return new By(Type.TAG, tagName);
    }

    public static By name(String name) {
        return new By(Type.NAME, name);
    }

    public static By className(String className) {
        return new By(Type.CLASS, className);
    }

    public static By cssSelector(String selector) {
        return new By(Type.CSS_SELECTOR, selector);
    }

    public static By xpath(String expression) {
        return new By(Type.XPATH, expression);
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "By{" +
                "type=" + type +
                ", value='" + value + '\'' +
                '}';
    }

    /**
     * The lookup kinds. Each factory sets exactly one of them; for example, cssSelector sets
     * CSS_SELECTOR.
     */
    public enum Type {
        ID,
        TAG,
        NAME,
        CLASS,
        CSS_SELECTOR,
        XPATH
    }
}

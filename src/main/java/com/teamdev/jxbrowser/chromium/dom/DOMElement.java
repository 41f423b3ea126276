/*
 * Reads and writes an element's attributes, inner HTML and inner text, on top of the node
 * operations of DOMNode.
 */
package com.teamdev.jxbrowser.chromium.dom;

/**
 * An element of a page's DOM.
 */
public interface DOMElement extends DOMNode {
    String getAttribute(String name);

    boolean setAttribute(String name, String value);

    boolean removeAttribute(String name);

    boolean hasAttribute(String name);

    String getInnerHTML();

    void setInnerHTML(String html);

    String getInnerText();

    void setInnerText(String text);
}

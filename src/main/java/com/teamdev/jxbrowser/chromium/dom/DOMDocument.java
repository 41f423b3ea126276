package com.teamdev.jxbrowser.chromium.dom;

/**
 * The document of a frame.
 */
public interface DOMDocument extends DOMNode {
    /**
     * Returns the root element of the document.
     */
    DOMElement getDocumentElement();

    DOMElement createElement(String tagName);

    /**
     * Returns a text node, not an element, so the result is a plain DOMNode.
     */
    DOMNode createTextNode(String text);
}

package com.teamdev.jxbrowser.chromium;

/**
 * Walks the nodes of an iterator type XPath result.
 */
public interface XPathIterator {
    /**
     * Returns the next step, which may report an error instead of a node.
     */
    XPathIteratorItem getNextItem();
}

package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.dom.DOMNode;

/**
 * One step of an XPathIterator.
 */
public interface XPathIteratorItem {
    DOMNode getNode();

    /**
     * When this is true, read getErrorMessage rather than relying on getNode.
     */
    boolean isError();

    String getErrorMessage();
}

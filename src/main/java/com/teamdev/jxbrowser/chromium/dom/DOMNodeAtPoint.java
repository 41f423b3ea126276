package com.teamdev.jxbrowser.chromium.dom;

import java.awt.Point;

/**
 * What lies at a point of the browser's view: the node, the link element and URLs.
 */
public interface DOMNodeAtPoint {
    DOMNode getNode();

    /**
     * Returns the point in the node's own coordinates.
     */
    Point getLocalPoint();

    /**
     * Returns the link element around the node, or null.
     */
    DOMElement getURLElement();

    /**
     * Both URLs are absolute and are passed on exactly as the reply gave them.
     */
    String getAbsoluteImageURL();

    String getAbsoluteLinkURL();
}

/*
 * Holds the outcome of looking up what lies at a point: the node found, an element tied to a URL,
 * the point in local coordinates, and absolute image and link URLs. All fields are set once in the
 * constructor. The getters return the stored references unchanged, so any of them may be null if
 * null was passed in.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;

import java.awt.Point;

public final class NodeAtPoint implements DOMNodeAtPoint {
    private final DOMNode node;
    private final DOMElement urlElement;
    private final Point localPoint;
    private final String absoluteImageURL;
    private final String absoluteLinkURL;

    public NodeAtPoint(DOMNode node, DOMElement urlElement, Point localPoint, String absoluteImageURL,
                       String absoluteLinkURL) {
        this.node = node;
        this.urlElement = urlElement;
        this.localPoint = localPoint;
        this.absoluteImageURL = absoluteImageURL;
        this.absoluteLinkURL = absoluteLinkURL;
    }

    @Override
    public final DOMNode getNode() {
        return this.node;
    }

    @Override
    public final Point getLocalPoint() {
        return this.localPoint;
    }

    @Override
    public final DOMElement getURLElement() {
        return this.urlElement;
    }

    @Override
    public final String getAbsoluteImageURL() {
        return this.absoluteImageURL;
    }

    @Override
    public final String getAbsoluteLinkURL() {
        return this.absoluteLinkURL;
    }

    @Override
    public final String toString() {
        // Null fields print as "null". The url element is labelled "element" in this output.
        final StringBuilder sb = new StringBuilder("NodeAtPoint{");
        sb.append("node=").append(this.node);
        sb.append(", element=").append(urlElement);
        sb.append(", localPoint=").append(localPoint);
        sb.append(", absoluteImageURL='").append(absoluteImageURL).append('\'');
        sb.append(", absoluteLinkURL='").append(absoluteLinkURL).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

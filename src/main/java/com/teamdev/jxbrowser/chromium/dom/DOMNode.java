package com.teamdev.jxbrowser.chromium.dom;

import com.teamdev.jxbrowser.chromium.XPathResult;
import com.teamdev.jxbrowser.chromium.XPathResultType;

import java.util.List;

/**
 * A node of a page's DOM.
 */
public interface DOMNode {
    String getNodeName();

    String getNodeValue();

    void setNodeValue(String value);

    DOMNodeType getNodeType();

    /**
     * Returns the parent node, or null if there is none.
     */
    DOMNode getParent();

    List<DOMNode> getChildren();

    DOMNode getNextSibling();

    DOMNode getPreviousSibling();

    void click();

    /**
     * Inserts newNode before refNode, one of this node's children.
     */
    boolean insertChild(DOMNode newNode, DOMNode refNode);

    boolean replaceChild(DOMNode newChild, DOMNode oldChild);

    boolean removeChild(DOMNode oldChild);

    boolean appendChild(DOMNode newChild);

    String getTextContent();

    void setTextContent(String textContent);

    /**
     * Returns every match, while findElement returns only the first match or null.
     */
    List<DOMElement> findElements(By by);

    /**
     * Returns the first element found, or null.
     */
    DOMElement findElement(By by);

    XPathResult evaluate(String expression);

    /**
     * The type picks the shape of the result, e.g. ORDERED_NODE_SNAPSHOT_TYPE for a fixed list of
     * nodes in document order.
     */
    XPathResult evaluate(String expression, XPathResultType type);
}

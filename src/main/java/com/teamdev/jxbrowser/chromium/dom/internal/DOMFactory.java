package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetNodeAtPointMessage;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the wrapper that fits a node entry: the document, select, option and textarea elements
 * get their own classes, other elements Element, and every other node Node.
 */
public class DOMFactory {
  private final DOMContext context;

  public DOMFactory(DOMContext context) {
    this.context = context;
  }

  /**
   * A null entry (an empty reply) gives null.
   */
  public DOMNode createNode(NodeInfo info) {
    if (info == null)
      return null;
    long ptr = info.getNodePtr();
    DOMNodeType nodeType = info.getNodeType();
    // The document check comes first, and the tag name is read only for elements.
    if (nodeType == DOMNodeType.DOCUMENT_NODE)
      return new Document(ptr, this, context);
    if (nodeType == DOMNodeType.ELEMENT_NODE) {
      String tagName = info.getTagName();
      // Tag names are compared ignoring case, so "select" and "SELECT" both match.
      if ("SELECT".equalsIgnoreCase(tagName))
        return new SelectElement(ptr, this, context);
      if ("OPTION".equalsIgnoreCase(tagName))
        return new OptionElement(ptr, this, context);
      if ("TEXTAREA".equalsIgnoreCase(tagName))
        return new TextAreaElement(ptr, this, context);
      // Any other element, e.g. DIV, falls back to the plain Element wrapper.
      return new Element(ptr, this, context);
    }
    // Text, comment and other non-element nodes keep their type in a plain Node.
    return new Node(ptr, this, context, nodeType);
  }

  /**
   * The caller names the element type of the list; an entry of another type fails only where it
   * is read.
   */
  @SuppressWarnings("unchecked")
  public <T extends DOMNode> List<T> createNodes(List<NodeInfo> infos) {
    // A null entry in infos adds null to the list; a null list throws NullPointerException.
    List<T> nodes = new ArrayList<T>();
    for (NodeInfo info : infos) {
      nodes.add((T) createNode(info));
    }
    return nodes;
  }

  public DOMNodeAtPoint createNodeAtPoint(GetNodeAtPointMessage message) {
    DOMNode node = createNode(NodeInfo.getNodeInfo(message.getNodeInfo()));
    // A null entry gives null here; an entry that is not an element makes this cast throw
    // ClassCastException.
    DOMElement urlElement = (DOMElement) createNode(NodeInfo.getNodeInfo(message.getURLElementInfo()));
    // The local coordinates are copied straight from the reply.
    Point localPoint = new Point(message.getLocalX(), message.getLocalY());
    return new NodeAtPoint(node, urlElement, localPoint, message.getAbsoluteImageURL(),
        message.getAbsoluteLinkURL());
  }
}

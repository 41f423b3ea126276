/*
 * Wraps a DOM node on the other side of an IPC channel, identified by a long pointer, and
 * implements DOMNode by turning each call into a message that carries a fresh id from
 * MessageUIDGenerator. Queries use post and read their result from the message handed back. Node
 * descriptions in those results go through NodeInfo and the factory to become node objects. Calls
 * that need no answer use send and return nothing. Element search picks a strategy from the By
 * type: a selector query, a tag, name or class lookup, or an XPath snapshot obtained through
 * evaluate.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.XPathResult;
import com.teamdev.jxbrowser.chromium.XPathResultType;
import com.teamdev.jxbrowser.chromium.dom.By;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.AppendChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.EvaluateXPathMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetElementsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetNodeDataMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetNodeSiblingMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetTextContentMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.InsertChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.NodeEqualsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.QuerySelectorAllMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RemoveChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ReplaceChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetNodeValueMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetTextContentMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SimulateClickMessage;

import java.util.ArrayList;
import java.util.List;

public class Node extends EventTarget implements DOMNode {
  /**
   * Fixed when the node is built, so getNodeType answers without a message round trip.
   */
  private final DOMNodeType nodeType;

  public Node(long ptr, DOMFactory factory, DOMContext context, DOMNodeType nodeType) {
    super(ptr, factory, context);
    this.nodeType = nodeType;
  }

  @Override
  public synchronized String getNodeName() {
    // The node is named only by its pointer, and the name comes back as the result string of the
    // posted message.
    GetNodeDataMessage message = post(new GetNodeDataMessage(MessageUIDGenerator.generate(),
        GetNodeDataMessage.Flag.GetNodeName, getPtr(), ""));
    return message.getResult();
  }

  @Override
  public synchronized String getNodeValue() {
    GetNodeDataMessage m = post(new GetNodeDataMessage(MessageUIDGenerator.generate(),
        GetNodeDataMessage.Flag.GetNodeValue, getPtr(), ""));
    return m.getResult();
  }

  @Override
  public synchronized void setNodeValue(String value) {
    // Uses send, so no reply is read and the method gives no sign of whether the value was
    // applied.
    send(new SetNodeValueMessage(MessageUIDGenerator.generate(), value, getPtr()));
  }

  @Override
  public synchronized DOMNodeType getNodeType() {
    return nodeType;
  }

  @Override
  public synchronized DOMNode getParent() {
    GetNodeDataMessage m = post(new GetNodeDataMessage(MessageUIDGenerator.generate(),
        GetNodeDataMessage.Flag.GetParent, getPtr(), ""));
    // The result is one node description. A null or empty string makes getNodeInfo return null,
    // and that null is passed to createNode as is.
    return getFactory().createNode(NodeInfo.getNodeInfo(m.getResult()));
  }

  @Override
  public boolean equals(Object o) {
    // Equality is decided on the other side by comparing both pointers. Any object that is not a
    // NodePtr, including null, is unequal without sending a message.
    if (!(o instanceof NodePtr)) return false;
    NodeEqualsMessage message = post(new NodeEqualsMessage(MessageUIDGenerator.generate(), getPtr(), ((NodePtr) o).getPtr()));
    return message.getResult();
  }

  @Override
  public synchronized List<DOMNode> getChildren() {
    GetNodeDataMessage m = post(new GetNodeDataMessage(MessageUIDGenerator.generate(),
        GetNodeDataMessage.Flag.GetChildren, getPtr(), ""));
    // The result is a ';'-separated list of node descriptions. For example, "12,1,DIV;34,3" yields
    // two NodeInfos in the order listed.
    return getFactory().createNodes(NodeInfo.getNodeInfos(m.getResult()));
  }

  @Override
  public DOMNode getNextSibling() {
    // Passing true asks for the next sibling and getPreviousSibling passes false. The reply is
    // parsed the same way as in getParent.
    GetNodeSiblingMessage message = post(new GetNodeSiblingMessage(MessageUIDGenerator.generate(), getPtr(), true));
    return getFactory().createNode(NodeInfo.getNodeInfo(message.getResult()));
  }

  @Override
  public DOMNode getPreviousSibling() {
    GetNodeSiblingMessage message = post(new GetNodeSiblingMessage(MessageUIDGenerator.generate(), getPtr(), false));
    return getFactory().createNode(NodeInfo.getNodeInfo(message.getResult()));
  }

  @Override
  public synchronized void click() {
    send(new SimulateClickMessage(MessageUIDGenerator.generate(), getPtr()));
  }

  @Override
  public synchronized boolean insertChild(DOMNode newNode, DOMNode refNode) {
    // The null checks run before the casts below. Both nodes must also be NodePtr instances, or
    // the cast throws ClassCastException.
    if (newNode == null) throw new IllegalArgumentException("The node parameter cannot be null.");
    if (refNode == null) throw new IllegalArgumentException("The beforeNode parameter cannot be null.");
    long elPtr = getPtr();
    long newPtr = ((NodePtr) newNode).getPtr();
    long refPtr = ((NodePtr) refNode).getPtr();
    // The returned boolean is read from the reply message, so the outcome is decided on the other
    // side.
    InsertChildNodeMessage message = post(new InsertChildNodeMessage(MessageUIDGenerator.generate(), elPtr, newPtr,
        refPtr, false));
    return message.getResult();
  }

  @Override
  public synchronized boolean replaceChild(DOMNode newChild, DOMNode oldChild) {
    if (newChild == null)
      throw new IllegalArgumentException("The newNode parameter cannot be null.");
    if (oldChild == null)
      throw new IllegalArgumentException("The oldNode parameter cannot be null.");
    long elPtr = getPtr();
    // The same cast rule as insertChild applies: both arguments must be NodePtr instances.
    long newPtr = ((NodePtr) newChild).getPtr();
    long oldPtr = ((NodePtr) oldChild).getPtr();
    ReplaceChildNodeMessage message = post(new ReplaceChildNodeMessage(MessageUIDGenerator.generate(), elPtr, newPtr,
        oldPtr, false));
    return message.getResult();
  }

  @Override
  public synchronized boolean removeChild(DOMNode oldChild) {
    if (oldChild == null)
      throw new IllegalArgumentException("The childNode parameter cannot be null.");
    long elPtr = getPtr();
    long oldPtr = ((NodePtr) oldChild).getPtr();
    // Only the parent and child pointers travel. Whether oldChild really belongs to this node is
    // settled by the reply.
    RemoveChildNodeMessage message = post(new RemoveChildNodeMessage(MessageUIDGenerator.generate(),
        elPtr, oldPtr, false));
    return message.getResult();
  }

  @Override
  public synchronized boolean appendChild(DOMNode newChild) {
    if (newChild == null)
      throw new IllegalArgumentException("The childNode parameter cannot be null.");
    long elPtr = getPtr();
    long newPtr = ((NodePtr) newChild).getPtr();
    // The appended node is identified by its pointer alone, so it must be a NodePtr.
    AppendChildNodeMessage message = post(new AppendChildNodeMessage(MessageUIDGenerator.generate(),
        elPtr, newPtr, false));
    return message.getResult();
  }

  @Override
  public synchronized String getTextContent() {
    GetTextContentMessage m = post(new GetTextContentMessage(MessageUIDGenerator.generate(), getPtr(), ""));
    return m.getTextContent();
  }

  @Override
  public synchronized void setTextContent(String textContent) {
    if (textContent == null)
      throw new IllegalArgumentException("The textContent parameter cannot be null.");
    SetTextContentMessage message = new SetTextContentMessage(MessageUIDGenerator.generate(), getPtr(), textContent);
    // Posted rather than sent, although the returned message is not read.
    post(message);
  }

  @Override
  public synchronized List<DOMElement> findElements(By by) {
    // Each By type has its own branch, and a type that matches none falls through to an empty
    // list. A null argument throws NullPointerException here.
    if (by.getType() == By.Type.ID) {
      // ID lookup reuses the selector path by wrapping the value in an attribute selector. For
      // example, "main" becomes [id='main'].
      final String selector = "[id='" + by.getValue() + "']";
      return findElementsBySelector(selector);
    }

    if (by.getType() == By.Type.TAG) {
      String tagName = by.getValue();
      // The tag, name and class branches differ only in their flag. Each reply holds ';'-separated
      // node descriptions parsed by NodeInfo.
      GetElementsMessage message = post(new GetElementsMessage(MessageUIDGenerator.generate(),
          GetElementsMessage.Flag.GetElementsByTagName, getPtr(), tagName, ""));
      return getFactory().createNodes(NodeInfo.getNodeInfos(message.getElementPointers()));
    }

    if (by.getType() == By.Type.NAME) {
      String name = by.getValue();
      GetElementsMessage message = post(new GetElementsMessage(MessageUIDGenerator.generate(),
          GetElementsMessage.Flag.GetElementsByName, getPtr(), name, ""));
      return getFactory().createNodes(NodeInfo.getNodeInfos(message.getElementPointers()));
    }

    if (by.getType() == By.Type.CLASS) {
      String className = by.getValue();
      GetElementsMessage message = post(new GetElementsMessage(MessageUIDGenerator.generate(),
          GetElementsMessage.Flag.GetElementsByClassName, getPtr(), className, ""));
      return getFactory().createNodes(NodeInfo.getNodeInfos(message.getElementPointers()));
    }

    if (by.getType() == By.Type.CSS_SELECTOR)
      return findElementsBySelector(by.getValue());

    if (by.getType() == By.Type.XPATH) {
      // An ordered snapshot returns the matched nodes in document order as a fixed list.
      XPathResult result = evaluate(by.getValue(), XPathResultType.ORDERED_NODE_SNAPSHOT_TYPE);
      if (!result.isError() && result.isSnapshotNodes()) {
        List<DOMElement> nodes = new ArrayList<DOMElement>();
        List<DOMNode> snapshot = result.getSnapshotNodes();
        for (DOMNode node : snapshot) {
          if (node instanceof DOMElement)
            nodes.add((DOMElement) node);
        }
        // The result is all or nothing: if any snapshot node is not a DOMElement, the list is
        // discarded. For example, three matches with one text node collect two elements, 2 differs
        // from 3, and an empty list is returned. Evaluation errors and results that are not
        // snapshots also end in an empty list.
        if (nodes.size() == snapshot.size())
          return nodes;
      }
    }

    return new ArrayList<DOMElement>();
  }

  @Override
  public synchronized DOMElement findElement(By by) {
    // Runs the full search and keeps the first match. No match gives null rather than an
    // exception.
    List<DOMElement> elements = findElements(by);
    if (elements.size() > 0)
      return elements.get(0);
    return null;
  }

  @Override
  public synchronized XPathResult evaluate(String expression) {
    // ANY_TYPE leaves the choice of result type to the evaluator.
    return evaluate(expression, XPathResultType.ANY_TYPE);
  }

  @Override
  public synchronized XPathResult evaluate(String expression, XPathResultType type) {
    if (expression == null || expression.isEmpty())
      throw new IllegalArgumentException("The expression parameter cannot be null or empty.");

    if (type == null)
      throw new IllegalArgumentException("The type parameter cannot be null.");

    // This node's pointer is the evaluation context. The XPathResult receives the channel and
    // factory along with the result id and the error message.
    EvaluateXPathMessage message = post(new EvaluateXPathMessage(MessageUIDGenerator.generate(),
        expression, getPtr(), 0L, type.getValue()));

    return new XPathResult(getChannel(), getFactory(), message.getResultId(),
        message.getErrorMsg());
  }

  private List<DOMElement> findElementsBySelector(String selector) {
    // Shared by the ID and CSS branches. The ID branch never reaches this check with an empty
    // string, because it always adds the brackets.
    if (selector == null || selector.isEmpty())
      throw new IllegalArgumentException("The selectors parameter cannot be null or empty");

    QuerySelectorAllMessage message = post(new QuerySelectorAllMessage(MessageUIDGenerator.generate(),
        getPtr(), selector, null));
    return getFactory().createNodes(NodeInfo.getNodeInfos(message.getResultNodes()));
  }
}

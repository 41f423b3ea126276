/*
 * Wraps a document node held by the render process. Each method posts a message naming the node's
 * pointer, then builds the node entry from the reply into a wrapper through the shared DOMFactory.
 * The methods are synchronized on the wrapper, so only one thread at a time posts through it.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateElementMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateTextNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetDocumentElementMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

public class Document extends Node implements DOMDocument {

  public Document(long ptr, DOMFactory factory, DOMContext context) {
    super(ptr, factory, context, DOMNodeType.DOCUMENT_NODE);
  }

  @Override
  public synchronized DOMElement getDocumentElement() {
    // The reply carries the element as a node entry "ptr,type,name".
    GetDocumentElementMessage m = post(new GetDocumentElementMessage(MessageUIDGenerator.generate(),
        getPtr(), ""));
    // If the entry describes a node that is neither an element nor one of its subclasses, this
    // cast throws ClassCastException.
    return (DOMElement) getFactory().createNode(NodeInfo.getNodeInfo(m.getElementPtr()));
  }

  @Override
  public synchronized DOMElement createElement(String tagName) {
    CreateElementMessage m = post(new CreateElementMessage(MessageUIDGenerator.generate(),
        getPtr(), tagName, ""));
    // The tag name travels in the message, and the reply is read the same way as in
    // getDocumentElement.
    return (DOMElement) getFactory().createNode(NodeInfo.getNodeInfo(m.getElementPtr()));
  }

  @Override
  public synchronized DOMNode createTextNode(String text) {
    CreateTextNodeMessage m = post(new CreateTextNodeMessage(MessageUIDGenerator.generate(),
        getPtr(), text, ""));
    // The reply entry is returned as a plain DOMNode without a cast, so any node type is accepted
    // here.
    return getFactory().createNode(NodeInfo.getNodeInfo(m.getNodePtr()));
  }
}

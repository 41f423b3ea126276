/*
 * Implements element access by routing every attribute, inner HTML and inner text call through one
 * ElementGetSetMessage, told apart by its Flag. getSet posts the message with the node's pointer
 * and returns the reply. Getters read getReturnValue from it, while attribute setters and tests
 * read isSuccess.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ElementGetSetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

public class Element extends Node implements DOMElement {

  public Element(long ptr, DOMFactory factory, DOMContext context) {
    super(ptr, factory, context, DOMNodeType.ELEMENT_NODE);
  }

  @Override
  public synchronized String getAttribute(String name) {
    return getSet(ElementGetSetMessage.Flag.GetAttr, name, "").getReturnValue();
  }

  @Override
  public synchronized boolean setAttribute(String name, String value) {
    // A value to set travels in the returnValue field.
    return getSet(ElementGetSetMessage.Flag.SetAttr, name, value).isSuccess();
  }

  @Override
  public synchronized boolean removeAttribute(String name) {
    return getSet(ElementGetSetMessage.Flag.RemoveAttr, name, "").isSuccess();
  }

  /**
   * Whether the attribute is present is reported through isSuccess, not through the returned
   * value.
   */
  @Override
  public synchronized boolean hasAttribute(String name) {
    return getSet(ElementGetSetMessage.Flag.HasAttr, name, "").isSuccess();
  }

  @Override
  public synchronized String getInnerHTML() {
    return getSet(ElementGetSetMessage.Flag.GetInnerHTML, "", "").getReturnValue();
  }

  @Override
  public synchronized void setInnerHTML(String html) {
    // The attribute name is empty because the flag alone selects the inner HTML, and the markup
    // travels in the value field.
    getSet(ElementGetSetMessage.Flag.SetInnerHTML, "", html);
  }

  @Override
  public synchronized String getInnerText() {
    return getSet(ElementGetSetMessage.Flag.GetInnerText, "", "").getReturnValue();
  }

  @Override
  public synchronized void setInnerText(String text) {
    getSet(ElementGetSetMessage.Flag.SetInnerText, "", text);
  }

  /**
   * Each call gets a fresh id from MessageUIDGenerator, and every flag passes the same final
   * false.
   */
  private ElementGetSetMessage getSet(ElementGetSetMessage.Flag flag, String attrName, String value) {
    return post(new ElementGetSetMessage(MessageUIDGenerator.generate(), flag, getPtr(), attrName,
        value, false));
  }
}

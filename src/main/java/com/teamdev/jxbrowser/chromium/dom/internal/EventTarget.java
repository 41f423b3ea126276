package com.teamdev.jxbrowser.chromium.dom.internal;

/**
 * Base of the DOM nodes, which are event targets in the DOM.
 */
public abstract class EventTarget extends NodePtr {

  /**
   * The class is abstract and the constructor protected, so only subclasses are ever built.
   */
  protected EventTarget(long ptr, DOMFactory factory, DOMContext context) {
    super(ptr, factory, context);
  }
}

/*
 * Base for DOM wrappers that pairs a node pointer with the factory and context it came from. The
 * channel is looked up from the context on every call, and post and send route messages through
 * it.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;

public abstract class NodePtr {
  private final long ptr;
  private final DOMFactory factory;
  private final DOMContext context;

  protected NodePtr(long ptr, DOMFactory factory, DOMContext context) {
    this.ptr = ptr;
    this.factory = factory;
    this.context = context;
  }

  protected long getPtr() {
    return ptr;
  }

  protected DOMFactory getFactory() {
    return factory;
  }

  protected DOMContext getContext() {
    return context;
  }

  protected Channel getChannel() {
    return context.getChannel();
  }

  /**
   * Returns the message handed back by the channel, which subclasses read their results from.
   */
  protected <T extends Message> T post(T message) {
    return context.getChannel().post(message);
  }

  /**
   * Returns nothing, so callers cannot read a result.
   */
  protected <T extends Message> void send(T message) {
    context.getChannel().send(message);
  }
}

package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;

/**
 * The channel of the render process that owns the DOM nodes.
 */
public class DOMContext {
  /**
   * Every wrapper the factory builds gets this context, so all of them use one channel.
   */
  private final Channel channel;

  public DOMContext(Channel channel) {
    this.channel = channel;
  }

  public Channel getChannel() {
    return channel;
  }
}

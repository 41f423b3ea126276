/*
 * When a channel's stream closes, tells the server that channel has disconnected and then closes
 * the shared memory paired with it; the finally block closes the memory even if the notification
 * throws.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelStreamAdapter;

final class ChannelDisconnectHandler extends ChannelStreamAdapter {

  private Channel channel;
  private Server server;
  private SharedMemory memory;

  ChannelDisconnectHandler(Server server, Channel channel, SharedMemory memory) {
    this.server = server;
    this.channel = channel;
    this.memory = memory;
  }

  @Override
  public final void onChannelStreamClosed() {
    // memory is closed even if removing the channel throws.
    try {
      server.notifyChannelDisconnected(channel);
    }
    finally {
      memory.close();
    }
  }

}

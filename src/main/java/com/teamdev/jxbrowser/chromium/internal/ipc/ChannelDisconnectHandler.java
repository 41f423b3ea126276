package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelStreamAdapter;

final class ChannelDisconnectHandler extends ChannelStreamAdapter {

  private Channel channel;
  private Server$1 this$0;

  ChannelDisconnectHandler(Server$1 this$0, Channel channel) {
    this.this$0 = this$0;
    this.channel = channel;
  }

  @Override
  public final void onChannelStreamClosed() {
    // val$a is closed even if removing the channel throws.
    try {
      Server.access$3800(this$0.this$0, channel);
    }
    finally {
      this$0.val$a.close();
    }
  }

}

/*
 * Gives empty bodies for the main-channel and channel add and remove callbacks, so subclasses
 * override only the events they need.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.events;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;

public abstract class IPCChannelAdapter implements IPCChannelListener {

  @Override
  public void onMainChannelAdded(Channel channel) {
  }

  @Override
  public void onMainChannelRemoved(Channel channel) {
  }

  @Override
  public void onChannelAdded(Channel channel) {
  }

  @Override
  public void onChannelRemoved(Channel channel) {
  }
}

/*
 * Answers plugin queries by posting request messages on the channel and reading the replies that
 * post returns. The plugin list arrives as one serialized string, which PluginInfoParser decodes.
 * The plugin filter is only stored and returned here.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.PluginFilter;
import com.teamdev.jxbrowser.chromium.PluginInfo;
import com.teamdev.jxbrowser.chromium.PluginManager;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetPluginsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.IsNPAPIPluginsSupportedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

import java.util.List;

public class PluginManagerImpl implements PluginManager {

  private final Channel channel;

  private PluginFilter pluginFilter;

  public PluginManagerImpl(Channel channel) {
    this.channel = channel;
  }

  public void setPluginFilter(final PluginFilter pluginFilter) {
    this.pluginFilter = pluginFilter;
  }

  public PluginFilter getPluginFilter() {
    return pluginFilter;
  }

  /**
   * Each call posts a new request with a fresh UID and parses the reply, with no caching. The
   * method is synchronized, so this manager has at most one plugin-list request in flight.
   */
  public synchronized List<PluginInfo> getPluginsInfo() {
    final GetPluginsMessage request = new GetPluginsMessage(MessageUIDGenerator.generate());
    final GetPluginsMessage response = channel.post(request);
    return PluginInfoParser.parsePluginsInfo(response.getPluginsInfo());
  }

  @Override
  public boolean isNPAPIPluginsSupported() {
    // Asks the other side on every call, with no caching; unlike getPluginsInfo, this method is
    // not synchronized.
    final IsNPAPIPluginsSupportedMessage request = new IsNPAPIPluginsSupportedMessage(MessageUIDGenerator.generate());
    final IsNPAPIPluginsSupportedMessage response = channel.post(request);
    return response.isSupported();
  }

}

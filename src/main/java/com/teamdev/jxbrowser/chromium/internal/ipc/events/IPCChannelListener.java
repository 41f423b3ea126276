package com.teamdev.jxbrowser.chromium.internal.ipc.events;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;

/**
 * Told when the IPC adds or removes its Main channel or any other channel.
 */
public interface IPCChannelListener {

    /**
     * The Main channel has its own callbacks, apart from onChannelAdded, which covers other
     * channels.
     */
    void onMainChannelAdded(Channel channel);

    void onMainChannelRemoved(Channel channel);

    void onChannelAdded(Channel channel);

    void onChannelRemoved(Channel channel);
}

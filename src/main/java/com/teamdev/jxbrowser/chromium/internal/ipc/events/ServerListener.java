package com.teamdev.jxbrowser.chromium.internal.ipc.events;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;

/**
 * Told when the server starts or stops and when a channel connects or disconnects.
 */
public interface ServerListener {

    void onServerStarted();

    void onServerStopped();

    /**
     * Called with each channel as it connects to the server.
     */
    void onChannelConnected(Channel channel);

    void onChannelDisconnected(Channel channel);
}

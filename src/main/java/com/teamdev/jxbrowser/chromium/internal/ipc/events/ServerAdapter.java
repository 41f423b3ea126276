/*
 * Implements every ServerListener callback as an empty method, so a listener such as
 * ServerStartTaskListener overrides only onServerStarted and ignores the rest.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.events;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;

public abstract class ServerAdapter implements ServerListener {

    @Override
    public void onServerStarted() {
    }

    @Override
    public void onServerStopped() {
    }

    @Override
    public void onChannelConnected(Channel channel) {
    }

    @Override
    public void onChannelDisconnected(Channel channel) {
    }
}

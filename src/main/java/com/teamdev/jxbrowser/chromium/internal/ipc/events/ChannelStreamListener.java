package com.teamdev.jxbrowser.chromium.internal.ipc.events;

/**
 * Told once, when the stream under a channel closes.
 */
public interface ChannelStreamListener {

    /**
     * Called once; the peer on the other end is gone by then.
     */
    void onChannelStreamClosed();
}

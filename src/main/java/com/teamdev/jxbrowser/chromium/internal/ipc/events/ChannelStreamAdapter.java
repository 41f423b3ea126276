package com.teamdev.jxbrowser.chromium.internal.ipc.events;

/**
 * The callback is a no-op, so subclasses override it only where they need it.
 */
public abstract class ChannelStreamAdapter implements ChannelStreamListener {

    /**
     * Does nothing; override it to react when the stream closes.
     */
    @Override
    public void onChannelStreamClosed() {
    }
}

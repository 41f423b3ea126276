package com.teamdev.jxbrowser.chromium.internal.ipc.events;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;

/**
 * The callback is a no-op, so subclasses override it only where they need it.
 */
public abstract class ChannelAdapter implements ChannelListener {

    /**
     * Does nothing; override it to act on received messages.
     */
    @Override
    public void onMessageReceived(Message message) {
    }
}

package com.teamdev.jxbrowser.chromium.internal.ipc.events;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;

/**
 * Hears every message that arrives on a channel.
 */
public interface ChannelListener {

    /**
     * Called with each message received on the channel being listened to.
     */
    void onMessageReceived(Message message);
}

package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;

import java.util.List;

/**
 * One connection to the Chromium process: the Main channel, or a Browser or Render channel of one
 * browser.
 */
public interface Channel extends Sender {

    /**
     * Unique per channel; Browser channel ids come from ChannelIDGenerator.
     */
    long getChannelId();

    /**
     * The id of the browser the channel belongs to, or SocketInfo.UNKNOWN_ID.
     */
    long getBrowserId();

    boolean isClosed();

    ChannelType getType();

    /**
     * The listener hears every message that arrives on this channel.
     */
    void addChannelListener(ChannelListener listener);

    void removeChannelListener(ChannelListener listener);

    List<ChannelListener> getChannelListeners();

    /**
     * From now on only callbacks and non-blocking messages are written to the channel.
     */
    void blockWriteMessages();

    /**
     * Blocks until every post() on this channel has finished.
     */
    void waitForPendingPostRequests();
}

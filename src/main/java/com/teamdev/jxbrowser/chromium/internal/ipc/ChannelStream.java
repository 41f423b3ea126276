package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelStreamListener;

import java.io.InputStream;
import java.util.List;

/**
 * The connection under a channel; closing it tells the listeners that the peer is gone.
 */
public interface ChannelStream {

    boolean isClosed();

    /**
     * Closing tells each ChannelStreamListener once that the peer is gone, whoever closed the
     * stream.
     */
    void close();

    void addChannelStreamListener(ChannelStreamListener listener);

    void removeChannelStreamListener(ChannelStreamListener listener);

    List<ChannelStreamListener> getChannelStreamListeners();

    InputStream getInputStream();
}

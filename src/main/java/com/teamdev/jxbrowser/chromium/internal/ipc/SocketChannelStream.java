/*
 * Presents a TCP socket as a channel stream whose closing is announced once to registered
 * listeners. The listener list is copy-on-write, and close() notifies from a snapshot, so
 * listeners may add or detach themselves from any thread while a close is being announced.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelStreamListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SocketChannelStream implements ChannelStream {
    private final Socket socket;
    private final List<ChannelStreamListener> channelStreamListeners;
    private final AtomicBoolean closing = new AtomicBoolean();

    protected SocketChannelStream(Socket socket) {
        this.socket = socket;
        channelStreamListeners = new CopyOnWriteArrayList<ChannelStreamListener>();
    }

    @Override
    public boolean isClosed() {
        // Reflects the socket's own state, not the closing flag.
        return socket.isClosed();
    }

    @Override
    public void close() {
        // Only the first close notifies the listeners, even when two threads close at once. Later
        // calls do nothing.
        if (!closing.getAndSet(true)) {
            try {
                socket.close();
            } catch (IOException e) {
                // An I/O error while closing is rethrown unchecked, before any listener has been
                // told.
                throw new RuntimeException(e);
            }
            for (ChannelStreamListener listener : getChannelStreamListeners()) {
                listener.onChannelStreamClosed();
            }
        }
    }

    @Override
    public void addChannelStreamListener(ChannelStreamListener listener) {
        if (!channelStreamListeners.contains(listener)) {
            channelStreamListeners.add(listener);
        }
    }

    @Override
    public void removeChannelStreamListener(ChannelStreamListener listener) {
        channelStreamListeners.remove(listener);
    }

    @Override
    public List<ChannelStreamListener> getChannelStreamListeners() {
        return new ArrayList<ChannelStreamListener>(channelStreamListeners);
    }

    @Override
    public InputStream getInputStream() {
        try {
            // Checked I/O errors are rethrown unchecked, so callers such as
            // SocketConnectionChecker need no handling for them.
            return socket.getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

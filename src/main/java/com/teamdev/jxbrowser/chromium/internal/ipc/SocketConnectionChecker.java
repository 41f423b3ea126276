/*
 * Detects that the peer has gone away by reading and discarding the socket's input one byte at a
 * time until end of stream or an error. It then closes the channel stream, which notifies that
 * stream's listeners.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import java.io.DataInputStream;
import java.io.InputStream;

public class SocketConnectionChecker implements Runnable {

    private final ChannelStream stream;

    public SocketConnectionChecker(ChannelStream stream) {
        this.stream = stream;
    }

    @Override
    public void run() {
        InputStream inputStream = stream.getInputStream();
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        byte[] buffer = new byte[1];
        try {
            while (dataInputStream.read(buffer) != -1) {
            }
        } catch (Exception ignored) {
        }
        stream.close();
    }
}

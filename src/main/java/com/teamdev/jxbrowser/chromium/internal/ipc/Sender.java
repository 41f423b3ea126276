package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;

/**
 * Sends messages to the Chromium process.
 */
public interface Sender {

    /**
     * Queues the message and returns without waiting for anything.
     */
    void send(Message message);

    /**
     * Sends the message and blocks until the reply with the same type and uid arrives.
     */
    <T extends Message> T post(T message);
}

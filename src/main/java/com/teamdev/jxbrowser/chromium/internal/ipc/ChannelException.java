package com.teamdev.jxbrowser.chromium.internal.ipc;

/**
 * Thrown when a message cannot be delivered over a channel.
 */
public class ChannelException extends RuntimeException {

    /**
     * Unchecked; the cause is the failure that stopped delivery.
     */
    public ChannelException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Marks a message that is still written after the channel's writes have been blocked.
 */
public interface NonBlockingMessage extends Message {
}

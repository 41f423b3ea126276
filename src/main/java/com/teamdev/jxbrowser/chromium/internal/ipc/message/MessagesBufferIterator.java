package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates through message bytes content and deserialize each message to {@link Message} class.
 *
 */
public class MessagesBufferIterator implements Iterator<Message> {

    /**
     * Constructor.
     *
     * @param data message bytes content
     */
    public MessagesBufferIterator(byte[] data) {
        leftBytes = data;
        this.serializer = new MessageSerializer();
    }

    @Override
    public boolean hasNext() {
        // A true result cuts one message off the front of leftBytes and keeps it until next(); a
        // second hasNext() before then leaves it pending.
        if (currentMessageBytes != null) {
            return true;
        }
        int size = serializer.getMessageSize(leftBytes);

        // A size of zero or less ends iteration and leaves leftBytes unchanged, so a partial
        // trailing message stays available through getLeftBytes().
        if (size > 0) {
            currentMessageBytes = new byte[size];
            System.arraycopy(leftBytes, 0, currentMessageBytes, 0, size);
            // Each step copies the whole remaining buffer. For example, 10 messages of 100 bytes
            // copy 900 + 800 + ... + 0 bytes in total.
            byte[] newLeftBytes = new byte[leftBytes.length - size];
            System.arraycopy(leftBytes, size, newLeftBytes, 0, newLeftBytes.length);
            leftBytes = newLeftBytes;

            return true;
        }

        return false;
    }

    @Override
    public Message next() {
        // currentMessageBytes is cleared after use, so a second next() without a fresh hasNext()
        // throws NoSuchElementException.
        if (currentMessageBytes != null) {
            Message message = serializer.deserialize(currentMessageBytes, currentMessageBytes.length);
            currentMessageBytes = null;
            return message;
        }

        throw new NoSuchElementException();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets the byte array that left after deserialization.
     *
     * @return left messages bytes
     */
    public byte[] getLeftBytes() {
        // This returns the bytes not yet split into messages, typically an incomplete message to
        // be joined with the next chunk of data.
        return leftBytes;
    }

    private final MessageSerializer serializer;
    private byte[] leftBytes;
    private byte[] currentMessageBytes;
}

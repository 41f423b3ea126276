/*
 * Gives access to one web storage, identified by an id and a type, by posting one request message
 * over the IPC channel per operation and reading the reply. Null keys or values are rejected
 * locally with IllegalArgumentException before anything is sent. Error replies become null for
 * reads and false for writes, while length and contains return the reply's value directly. Nothing
 * is cached, so each call asks the other side again.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.WebStorage;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ClearWebStorageMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ContainsWebStorageKeyMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetWebStorageItemMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetWebStorageKeyMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetWebStorageLengthMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RemoveWebStorageItemMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetWebStorageItemMessage;

/**
 * This class is the default implementation of {@code WebStorage} that works by communicating with
 * renderer process using {@code Channel}.
 */
public class ChannelWebStorage implements WebStorage {
    /**
     * Sent with every request, together with storageType, to select which storage the message
     * targets.
     */
    private final long storageId;
    private final Channel channel;
    private final WebStorageType storageType;

    /**
     * Constructs a new instance of {@code WebStorage} with associated <code>id</code>.
     *
     * @param channel     the IPC channel
     * @param storageId   the id of web storage
     * @param storageType the type of web storage
     */
    public ChannelWebStorage(Channel channel, long storageId, WebStorageType storageType) {
        // No argument is validated; a null channel fails only on the first operation.
        this.channel = channel;
        this.storageType = storageType;
        this.storageId = storageId;
    }

    @Override
    public long length() {
        // One round trip per call; the value can change between calls.
        GetWebStorageLengthMessage message = channel.post(
                new GetWebStorageLengthMessage(
                        MessageUIDGenerator.generate(),
                        storageId,
                        storageType));
        return message.getLength();
    }

    @Override
    public String key(long index) {
        // Checking the bounds costs an extra round trip through length(), and the key is fetched
        // by a separate message, so the storage can change in between. Example: with length 3,
        // indexes 0, 1 and 2 pass and 3 throws.
        if (index < 0 || index >= length()) {
            throw new IllegalArgumentException("The index must be in range: 0 < index < length.");
        }
        GetWebStorageKeyMessage reply = channel.post(
                new GetWebStorageKeyMessage(
                        MessageUIDGenerator.generate(),
                        storageId,
                        storageType,
                        index));
        // An error reply yields null instead of an exception.
        return !reply.isError() ? reply.getKeyName() : null;
    }

    @Override
    public String getItem(String key) {
        if (key == null) {
            throw new IllegalArgumentException("The key parameter cannot be null.");
        }
        GetWebStorageItemMessage reply = channel.post(new GetWebStorageItemMessage(
                MessageUIDGenerator.generate(),
                storageId,
                storageType,
                key));
        // An error reply yields null, the same result key() gives.
        return !reply.isError() ? reply.getValue() : null;
    }

    @Override
    public boolean setItem(String key, String newValue) {
        if (key == null) {
            throw new IllegalArgumentException("The key parameter cannot be null.");
        }
        if (newValue == null) {
            throw new IllegalArgumentException("The value parameter cannot be null.");
        }
        SetWebStorageItemMessage reply = channel.post(new SetWebStorageItemMessage(
                MessageUIDGenerator.generate(),
                storageId,
                storageType,
                key,
                newValue));
        // True only means the reply carried no error flag.
        return !reply.isError();
    }

    @Override
    public boolean removeItem(String key) {
        if (key == null) {
            throw new IllegalArgumentException("The key parameter cannot be null.");
        }
        RemoveWebStorageItemMessage reply = channel.post(new RemoveWebStorageItemMessage(
                MessageUIDGenerator.generate(),
                storageId,
                storageType,
                key));
        // False when the reply reports an error.
        return !reply.isError();
    }

    @Override
    public boolean clear() {
        ClearWebStorageMessage reply = channel.post(new ClearWebStorageMessage(
                MessageUIDGenerator.generate(),
                storageId,
                storageType
        ));
        // Clears this one storage only; the result is the inverse of the reply's error flag.
        return !reply.isError();
    }

    @Override
    public boolean contains(String key) {
        if (key == null) {
            throw new IllegalArgumentException("The key parameter cannot be null.");
        }
        ContainsWebStorageKeyMessage reply = channel.post(new ContainsWebStorageKeyMessage(
                MessageUIDGenerator.generate(),
                storageId,
                storageType,
                key));
        // The reply's answer is returned as is, with no error check.
        return reply.contains();
    }
}

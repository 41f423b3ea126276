package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * A message that travels between the library and the Chromium process: a 12-byte header (type,
 * uid, data size) followed by the data.
 */
public interface Message {

    int getUID();

    MessageType getType();

    /**
     * Header and data size in bytes.
     */
    int getSize();

    /**
     * The array must hold getSize() bytes: the header first, then the data.
     */
    void serialize(byte[] data);

    void deserialize(byte[] data);
}

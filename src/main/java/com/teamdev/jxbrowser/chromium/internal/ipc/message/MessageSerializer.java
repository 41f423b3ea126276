package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.nio.ByteBuffer;

/**
 * Header layout is three 4-byte ints (type, uid, data size) followed by the payload at byte 12.
 */
public class MessageSerializer {
    public static final int MSG_TYPE_OFFSET = 0;
    public static final int MSG_UID_OFFSET = 4;
    public static final int MSG_DATA_SIZE_OFFSET = 8;
    public static final int MSG_DATA_OFFSET = 12;

    /**
     * Determine whether the input bytes hold one whole message and return the size of
     * this message (including its header).
     *
     * @param bytes Received data.
     * @return The byte size of message or -1 in case input bytes aren't enough to represent the
     * whole message.
     */
    public int getMessageSize(byte[] bytes) {
        // Fewer than 12 bytes cannot hold the size field, so more input is needed before any read.
        if (bytes.length < MSG_DATA_OFFSET) {
            return -1;
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        // ByteBuffer defaults to big-endian, so the size is read in that byte order.
        int dataSize = byteBuffer.getInt(MSG_DATA_SIZE_OFFSET);
        // Example: a 20-byte payload gives 20 + 12 = 32 bytes for the whole message.
        int messageSize = dataSize + MSG_DATA_OFFSET;

        // Incomplete message; -1 tells the caller to wait for more bytes.
        if (bytes.length < messageSize) {
            return -1;
        }

        return messageSize;
    }

    /**
     * Deserialize message from bytes.
     *
     * @param bytes       Input data.
     * @param messageSize Message size including its header.
     * @return Deserialized message object.
     */
    public Message deserialize(byte[] bytes, int messageSize) {
        // Guard allows equal lengths although the message text says greater than.
        if (bytes.length < messageSize) {
            throw new IllegalStateException("Bytes length must be > messageSize.");
        }

        // The wrap limits reads only through this buffer; array() below still returns the whole
        // input including any trailing bytes.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, 0, messageSize);
        int typeCode = byteBuffer.getInt(MSG_TYPE_OFFSET);
        int uid = byteBuffer.getInt(MSG_UID_OFFSET);

        MessageType type = MessageType.from(typeCode);
        Message message = MessageFactory.create(type, uid);
        try {
            message.deserialize(byteBuffer.array());
        } catch (Exception e) {
            // Wraps any failure with the message type so the log shows which kind failed.
            throw new RuntimeException("Failed to deserialize message: " + type, e);
        }

        return message;
    }

    public byte[] serialize(Message message) {
        // The message reports its total size, so serialize must write exactly that many bytes.
        byte[] bytes = new byte[message.getSize()];
        message.serialize(bytes);
        return bytes;
    }
}

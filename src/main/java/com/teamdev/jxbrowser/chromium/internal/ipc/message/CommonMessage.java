/*
 * Writes and reads a fixed 12-byte header of three ints: the type code, the uid and the data size.
 * It also offers overloaded put and get helpers over a ByteBuffer for primitives, strings, byte
 * arrays and rectangles. Each get takes an ignored second argument of the target type only so the
 * compiler picks the matching reader. getSize adds the header size to the data size, and
 * subclasses can change either one by overriding getHeaderSize or getDataSize.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class CommonMessage implements Message {

    /**
     * This is not final because deserialize overwrites it from the header.
     */
    private int uid;

    protected CommonMessage(final int uid) {
        this.uid = uid;
    }

    @Override
    public int getUID() {
        return uid;
    }

    @Override
    public int getSize() {
        return getHeaderSize() + getDataSize();
    }

    protected int getHeaderSize() {
        // 32 / 8 * 3 gives 12 bytes, with the type, the uid and the data size at offsets 0, 4 and
        // 8.
        return Integer.SIZE / Byte.SIZE * 3;
    }

    protected int getDataSize() {
        return 0;
    }

    /**
     * Writes the array length followed by its bytes, so the array can be deserialized later.
     *
     * @param buffer output buffer
     * @param data   input data that needs to be serialized
     */
    protected void put(final ByteBuffer buffer, final byte[] data) {
        put(buffer, data != null ? data.length : 0); // the length
        if (data != null) {
            buffer.put(data);
        }
    }

    /**
     * The last argument only selects the overload; its value is ignored. A negative length from the
     * buffer makes the array allocation throw.
     */
    protected byte[] get(final ByteBuffer buffer, final byte[] ignored) {
        // Reads the length that put(byte[]) wrote, so a null array written earlier comes back as
        // an empty array, not as null.
        int length = buffer.getInt();

        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = buffer.get();
        }
        return result;
    }

    protected void put(final ByteBuffer buffer, final Rectangle data) {
        // Writes four ints in the order x, y, width, height, 16 bytes in all, and the matching get
        // reads them back in the same order.
        put(buffer, data.x);
        put(buffer, data.y);
        put(buffer, data.width);
        put(buffer, data.height);
    }

    protected Rectangle get(final ByteBuffer buffer, final Rectangle ignored) {
        Rectangle rect = new Rectangle();
        // rect.x is an int, so this call picks the int reader, and the field's current value of 0
        // is ignored.
        rect.x = get(buffer, rect.x);
        rect.y = get(buffer, rect.y);
        rect.width = get(buffer, rect.width);
        rect.height = get(buffer, rect.height);

        return rect;
    }

    protected void put(final ByteBuffer buffer, final byte data) {
        buffer.put(data);
    }

    protected byte get(final ByteBuffer buffer, final byte ignored) {
        return buffer.get();
    }

    protected void put(final ByteBuffer buffer, final int data) {
        buffer.putInt(data);
    }

    protected void put(final ByteBuffer buffer, final double data) {
        buffer.putDouble(data);
    }

    protected int get(final ByteBuffer buffer, final int ignored) {
        return buffer.getInt();
    }

    protected void put(final ByteBuffer buffer, final String data) {
        if (data == null) {
            // A null string is written as length 0, so it is read back as an empty string, not as
            // null.
            put(buffer, 0);
            return;
        }
        // The length prefix counts UTF-8 bytes, not chars, so "é" writes length 2 and then two
        // bytes, 6 bytes in all.
        byte[] stringAsBytes = data.getBytes(Charset.forName("UTF-8"));
        put(buffer, stringAsBytes);
    }

    protected String get(final ByteBuffer buffer, final String ignored) {
        int length = buffer.getInt();
        byte[] utf8Bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            utf8Bytes[i] = buffer.get();
        }
        return new String(utf8Bytes, Charset.forName("UTF-8"));
    }

    protected void put(final ByteBuffer buffer, final boolean data) {
        buffer.put((byte) (data ? 1 : 0));
    }

    protected boolean get(final ByteBuffer buffer, final boolean ignored) {
        // Only the byte 1 reads as true, and 0 or any other byte reads as false.
        return buffer.get() == 1;
    }

    protected void put(final ByteBuffer buffer, final char data) {
        buffer.putChar(data);
    }

    protected char get(final ByteBuffer buffer, final char ignored) {
        return buffer.getChar();
    }

    protected double get(final ByteBuffer buffer, final double ignored) {
        return buffer.getDouble();
    }

    protected void put(final ByteBuffer buffer, final long data) {
        buffer.putLong(data);
    }

    protected long get(final ByteBuffer buffer, final long ignored) {
        return buffer.getLong();
    }

    @Override
    public void serialize(final byte[] data) {
        // The array must hold at least getSize() bytes, even though only the first 12 bytes are
        // written here.
        if (data.length < getSize()) {
            throw new IllegalArgumentException("The data.length() must be less than this.getSize();");
        }
        // A wrapped ByteBuffer is big-endian by default, so each header int is written with its
        // most significant byte first.
        ByteBuffer header = ByteBuffer.wrap(data, 0, getHeaderSize());

        put(header, getType().getValue());
        put(header, getUID());
        put(header, getDataSize());
    }

    @Override
    public void deserialize(final byte[] data) {
        if (data.length < getSize()) {
            throw new IllegalArgumentException("The data.length() must be less than this.getSize();");
        }

        ByteBuffer header = ByteBuffer.wrap(data, 0, getHeaderSize());
        // The absolute read at offset 4 skips the type int, and neither the type nor the data size
        // is read back here.
        uid = header.getInt(Integer.SIZE / Byte.SIZE);
    }

    @Override
    public MessageType getType() {
        // Passing the runtime class makes a subclass report the type looked up for its own class,
        // not for CommonMessage.
        return MessageType.from(this.getClass());
    }
}

/*
 * Gives every message with fields a size, a writer and a reader driven by reflection.
 * getMessageFields picks the annotated fields of the runtime class, and getDataSize adds up their
 * sizes. serialize and deserialize first let CommonMessage handle the header, then walk that same
 * field list with writeField or readField. Because the reader walks the list just as the writer
 * does, each field's type and place decide its bytes.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.awt.Rectangle;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes every {@link MessageField} field after the header, in declaration order, and reads them
 * back the same way: int 4 bytes, long and double 8, char 2, boolean and byte 1, String and
 * byte[] as an int length and the bytes, Rectangle as 4 ints.
 */
public class DataMessage extends CommonMessage {

    protected DataMessage(int uid) {
        super(uid);
    }

    /**
     * Example: a class with an int, a long and the String "hé" gives 4 + 8 + (4 + 3) = 19, since é
     * takes two UTF-8 bytes.
     */
    @Override
    protected int getDataSize() {
        int size = 0;
        try {
            for (Field field : getMessageFields()) {
                size += getFieldSize(field);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return size;
    }

    @Override
    public void serialize(final byte[] data) {
        super.serialize(data);
        // The view starts right after the header and ends at the array's end, so field writes land
        // after the header; the array needs room for the header plus getDataSize() bytes.
        ByteBuffer buffer = ByteBuffer.wrap(data, getHeaderSize(), data.length - getHeaderSize());
        try {
            for (Field field : getMessageFields()) {
                writeField(buffer, field);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void deserialize(final byte[] data) {
        super.deserialize(data);
        // Reads from the same offset the writer used and fills fields in list order, so the buffer
        // must have been written by the same class.
        ByteBuffer buffer = ByteBuffer.wrap(data, getHeaderSize(), data.length - getHeaderSize());
        try {
            for (Field field : getMessageFields()) {
                readField(buffer, field);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Field> getMessageFields() {
        List<Field> result = new ArrayList<Field>();
        // getDeclaredFields covers only the runtime class, so annotated fields of a superclass are
        // neither sized nor written; the list is rebuilt on every call.
        for (Field field : getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(MessageField.class)) {
                // Needed because the fields are private in the subclasses; without it the field
                // reads and writes throw IllegalAccessException.
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }

    private int getFieldSize(Field field) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class) {
            return 4;
        } else if (type == long.class || type == double.class) {
            return 8;
        } else if (type == char.class) {
            return 2;
        } else if (type == boolean.class || type == byte.class) {
            return 1;
        } else if (type == String.class) {
            String value = (String) field.get(this);
            // Counts UTF-8 bytes, not chars, plus the 4-byte length; a null string counts only
            // those 4 bytes.
            return 4 + (value != null ? value.getBytes(Charset.forName("UTF-8")).length : 0);
        } else if (type == byte[].class) {
            byte[] value = (byte[]) field.get(this);
            return 4 + (value != null ? value.length : 0);
        } else if (type == Rectangle.class) {
            return 16;
        }
        // A new field type has to be added here, in writeField and in readField; if any of the
        // three lacks it, that method throws IllegalStateException.
        throw new IllegalStateException("Unsupported message field type: " + field);
    }

    private void writeField(ByteBuffer buffer, Field field) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class) {
            put(buffer, field.getInt(this));
        } else if (type == long.class) {
            put(buffer, field.getLong(this));
        } else if (type == double.class) {
            put(buffer, field.getDouble(this));
        } else if (type == char.class) {
            put(buffer, field.getChar(this));
        } else if (type == boolean.class) {
            put(buffer, field.getBoolean(this));
        } else if (type == byte.class) {
            put(buffer, field.getByte(this));
        } else if (type == String.class) {
            put(buffer, (String) field.get(this));
        } else if (type == byte[].class) {
            put(buffer, (byte[]) field.get(this));
        } else if (type == Rectangle.class) {
            put(buffer, (Rectangle) field.get(this));
        } else {
            throw new IllegalStateException("Unsupported message field type: " + field);
        }
    }

    private void readField(ByteBuffer buffer, Field field) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class) {
            // The second argument only picks the get overload by its static type; the typed nulls
            // and zeros select the String, byte[] or Rectangle reader.
            field.setInt(this, get(buffer, 0));
        } else if (type == long.class) {
            field.setLong(this, get(buffer, 0L));
        } else if (type == double.class) {
            field.setDouble(this, get(buffer, 0d));
        } else if (type == char.class) {
            field.setChar(this, get(buffer, (char) 0));
        } else if (type == boolean.class) {
            field.setBoolean(this, get(buffer, false));
        } else if (type == byte.class) {
            field.setByte(this, get(buffer, (byte) 0));
        } else if (type == String.class) {
            field.set(this, get(buffer, (String) null));
        } else if (type == byte[].class) {
            field.set(this, get(buffer, (byte[]) null));
        } else if (type == Rectangle.class) {
            field.set(this, get(buffer, (Rectangle) null));
        } else {
            throw new IllegalStateException("Unsupported message field type: " + field);
        }
    }
}

/*
 * Upload data backed by a byte array that is stored and returned as given, not copied. getType
 * always reports BYTES.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * This type of upload data contains byte array.
 */
public class BytesData implements UploadData {

    private byte[] data;

    public BytesData(String data) {
        // String.getBytes() encodes with the platform default charset.
        this(data.getBytes());
    }

    public BytesData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public UploadDataType getType() {
        return UploadDataType.BYTES;
    }
}

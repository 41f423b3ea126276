/*
 * A DataMessage holding a url and frameId plus optional extraHeaders and a postData byte array;
 * one constructor sets only the first two, the other sets all four. The getters return the stored
 * values, and toString renders the bytes with Arrays.toString.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.util.Arrays;

public class LoadURLMessage extends DataMessage {
    @MessageField
    private String url;

    @MessageField
    private long frameId;

    @MessageField
    private String extraHeaders;

    @MessageField
    private byte[] postData;

    public LoadURLMessage(int uid) {
        super(uid);
    }

    /**
     * extraHeaders and postData stay null when this constructor is used.
     */
    public LoadURLMessage(int uid, String url, long frameId) {
        super(uid);

        this.url = url;
        this.frameId = frameId;
    }

    /**
     * postData is kept by reference, not copied, so later writes to the caller's array show up in
     * this message and in getPostData().
     */
    public LoadURLMessage(int uid, String url, long frameId, String extraHeaders, byte[] postData) {
        super(uid);

        this.url = url;
        this.frameId = frameId;
        this.extraHeaders = extraHeaders;
        this.postData = postData;
    }

    /**
     * Get 'url'.
     *
     * @return The field value.
     */
    public String getURL() {
        return url;
    }

    /**
     * Get 'frameId'.
     *
     * @return The field value.
     */
    public long getFrameId() {
        return frameId;
    }

    /**
     * Get 'extraHeaders'.
     *
     * @return The field value.
     */
    public String getExtraHeaders() {
        return extraHeaders;
    }

    /**
     * Get 'postData'.
     *
     * @return The field value.
     */
    public byte[] getPostData() {
        return postData;
    }

    @Override
    public String toString() {
        // Arrays.toString prints bytes as signed decimals, so {72, -1} appears as [72, -1], and a
        // null array appears as null.
        return "LoadURLMessage{"
                + "type=" + getType()
                + ", uid=" + getUID()
                + ", url='" + url + '\''
                + ", frameId=" + frameId
                + ", extraHeaders='" + extraHeaders + '\''
                + ", postData=" + Arrays.toString(postData)
                + '}';
    }
}

/*
 * A DataMessage bundling a data string with mimeType, textEncoding, baseURL and frameId; the full
 * constructor sets all five and the getters only read them back. toString prints every field after
 * the inherited type and uid, including the whole data string.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class LoadDataMessage extends DataMessage {
    @MessageField
    private String data;

    @MessageField
    private String mimeType;

    @MessageField
    private String textEncoding;

    @MessageField
    private String baseURL;

    @MessageField
    private long frameId;


    /**
     * Every string field starts null and frameId starts at 0.
     */
    public LoadDataMessage(int uid) {
        super(uid);
    }

    /**
     * The four strings are stored without any check, so null or empty values pass straight
     * through, and frameId accepts any long.
     */
    public LoadDataMessage(int uid, String data, String mimeType, String textEncoding, String baseURL,
                           long frameId) {
        super(uid);

        this.data = data;
        this.mimeType = mimeType;
        this.textEncoding = textEncoding;
        this.baseURL = baseURL;
        this.frameId = frameId;
    }

    /**
     * Get 'data'.
     *
     * @return The field value.
     */
    public String getData() {
        return data;
    }

    /**
     * Get 'mimeType'.
     *
     * @return The field value.
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Get 'textEncoding'.
     *
     * @return The field value.
     */
    public String getTextEncoding() {
        return textEncoding;
    }

    /**
     * Get 'baseURL'.
     *
     * @return The field value.
     */
    public String getBaseURL() {
        return baseURL;
    }

    /**
     * Get 'frameId'.
     *
     * @return The field value.
     */
    public long getFrameId() {
        return frameId;
    }

    @Override
    public String toString() {
        // data is printed in full and unescaped, so a large payload makes the returned string just
        // as large.
        return "LoadDataMessage{"
                + "type=" + getType()
                + ", uid=" + getUID()
                + ", data='" + data + '\''
                + ", mimeType='" + mimeType + '\''
                + ", textEncoding='" + textEncoding + '\''
                + ", baseURL='" + baseURL + '\''
                + ", frameId=" + frameId
                + '}';
    }
}

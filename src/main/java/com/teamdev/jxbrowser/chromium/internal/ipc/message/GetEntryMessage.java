/*
 * Carries a Flag and an int indexOffset together with a success flag and a set of entry details:
 * URLs, title, timestamp, page type and HTTP status. The three-argument constructor fills the
 * details with empty strings and zeros by delegating to the full constructor, while the uid-only
 * constructor leaves the strings null and the numbers 0. The flag is kept as an int and handed
 * back raw by getFlag.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetEntryMessage extends DataMessage {

    /**
     * No explicit numbers: the stored value is ordinal(), so CURRENT is 0, AT_INDEX 1 and
     * AT_OFFSET 2, and reordering or inserting constants changes what the stored int means.
     */
    public enum Flag {
        CURRENT,
        AT_INDEX,
        AT_OFFSET
    }

    @MessageField
    private int flag;

    @MessageField
    private int indexOffset;

    @MessageField
    private boolean success;

    @MessageField
    private String url;

    @MessageField
    private String title;

    @MessageField
    private long timestamp;

    @MessageField
    private String virtualURL;

    @MessageField
    private int pageType;

    @MessageField
    private int httpStatusCode;

    @MessageField
    private String originalRequestURL;

    public GetEntryMessage(int uid) {
        super(uid);
    }

    public GetEntryMessage(int uid, Flag flag, int indexOffset) {
        // The defaults are success false, empty url, title, virtualURL and originalRequestURL, and
        // zero timestamp, pageType and httpStatusCode; for example (7, AT_INDEX, 3) yields flag 1
        // and indexOffset 3.
        this(uid, flag, indexOffset, false, "", "", 0, "", 0, 0, "");
    }

    public GetEntryMessage(int uid, Flag flag, int indexOffset,
                           boolean success,
                           String url, String title, long timestamp,
                           String virtualURL,
                           int pageType, int httpStatusCode,
                           String originalRequestURL) {
        super(uid);
        this.success = success;
        // flag must be non-null or ordinal() throws NullPointerException. indexOffset is not
        // checked against the flag, so CURRENT with 5 is stored as flag 0 and indexOffset 5.
        this.flag = flag.ordinal();
        this.indexOffset = indexOffset;
        this.url = url;
        this.title = title;
        this.timestamp = timestamp;
        this.virtualURL = virtualURL;
        this.pageType = pageType;
        this.httpStatusCode = httpStatusCode;
        this.originalRequestURL = originalRequestURL;
    }

    /**
     * Returns the raw ordinal, not a Flag; Flag.values()[getFlag()] maps it back and throws
     * ArrayIndexOutOfBoundsException for values outside 0 to 2.
     */
    public int getFlag() {
        return flag;
    }

    public int getIndexOffset() {
        return indexOffset;
    }

    public String getURL() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getVirtualURL() {
        return virtualURL;
    }

    public int getPageType() {
        return pageType;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getOriginalRequestURL() {
        return originalRequestURL;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "GetEntryMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", flag=" + flag +
                ", indexOffset=" + indexOffset +
                ", success=" + success +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", timestamp=" + timestamp +
                ", virtualURL='" + virtualURL + '\'' +
                ", pageType=" + pageType +
                ", httpStatusCode=" + httpStatusCode +
                ", originalRequestURL='" + originalRequestURL + '\'' +
                '}';
    }
}

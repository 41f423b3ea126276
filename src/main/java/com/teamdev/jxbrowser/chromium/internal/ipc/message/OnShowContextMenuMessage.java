/*
 * Carries the details of a context menu request as one data message: position, link, media source,
 * page, frame, selection and spelling data. Every field is marked @MessageField and has only a
 * getter, so values come from a constructor. The uid-only constructor leaves all fields at Java
 * defaults (0, false, null), while the full constructor assigns each one.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnShowContextMenuMessage extends DataMessage {


    /**
     * Passed through as a raw integer code; nothing in this class interprets it.
     */
    @MessageField
    private int mediaType;

    /**
     * x and y are plain ints; this class fixes no unit or origin for them.
     */
    @MessageField
    private int x;

    @MessageField
    private int y;

    @MessageField
    private String linkURL;

    @MessageField
    private String linkText;

    @MessageField
    private String srcURL;

    @MessageField
    private boolean isImageBlocked;

    @MessageField
    private String pageURL;

    @MessageField
    private String keywordURL;

    @MessageField
    private String frameURL;

    /**
     * A 64-bit id, unlike the int coordinates, so it must not be narrowed when copied.
     */
    @MessageField
    private long frameId;

    @MessageField
    private String frameContentState;

    /**
     * A raw int kept as received; no bits are tested here.
     */
    @MessageField
    private int mediaFlags;

    @MessageField
    private String selectionText;

    @MessageField
    private String misspelledWord;

    @MessageField
    private String frameCharset;

    /**
     * Menu items and dictionary suggestions are each held as a single String, not a list, so any
     * splitting happens wherever the getter's value is used.
     */
    @MessageField
    private String menuItems;

    @MessageField
    private String dictionarySuggestions;

    @MessageField
    private int misspellingHash;

    public OnShowContextMenuMessage(int uid) {
        super(uid);
    }

    /**
     * The parameters follow field declaration order after uid. Long runs of String arguments mean
     * two swapped values, such as linkText given where linkURL goes, compile without error and are
     * stored in the wrong fields.
     */
    public OnShowContextMenuMessage(int uid, int mediaType, int x, int y, String linkURL, String linkText, String srcURL, boolean isImageBlocked, String pageURL, String keywordURL, String frameURL, long frameId, String frameContentState, int mediaFlags, String selectionText, String misspelledWord, String frameCharset, String menuItems, String dictionarySuggestions, int misspellingHash) {
        super(uid);
        this.mediaType = mediaType;
        this.x = x;
        this.y = y;
        this.linkURL = linkURL;
        this.linkText = linkText;
        this.srcURL = srcURL;
        this.isImageBlocked = isImageBlocked;
        this.pageURL = pageURL;
        this.keywordURL = keywordURL;
        this.frameURL = frameURL;
        this.frameId = frameId;
        this.frameContentState = frameContentState;
        this.mediaFlags = mediaFlags;
        this.selectionText = selectionText;
        this.misspelledWord = misspelledWord;
        this.frameCharset = frameCharset;
        this.menuItems = menuItems;
        this.dictionarySuggestions = dictionarySuggestions;
        this.misspellingHash = misspellingHash;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getLinkURL() {
        return linkURL;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getSrcURL() {
        return srcURL;
    }

    public boolean isImageBlocked() {
        return isImageBlocked;
    }

    public String getPageURL() {
        return pageURL;
    }

    public String getKeywordURL() {
        return keywordURL;
    }

    public String getFrameURL() {
        return frameURL;
    }

    public long getFrameId() {
        return frameId;
    }

    public String getFrameContentState() {
        return frameContentState;
    }

    public int getMediaFlags() {
        return mediaFlags;
    }

    public String getSelectionText() {
        return selectionText;
    }

    public String getMisspelledWord() {
        return misspelledWord;
    }

    public String getFrameCharset() {
        return frameCharset;
    }

    public String getMenuItems() {
        return menuItems;
    }

    public String getDictionarySuggestions() {
        return dictionarySuggestions;
    }

    public int getMisspellingHash() {
        return misspellingHash;
    }

    @Override
    public String toString() {
        // Prints the inherited message type and uid first, then every field. Values wrapped in
        // single quotes show a null as 'null' and an empty string as '', which keeps the two cases
        // apart in logs.
        return "OnShowContextMenuMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", mediaType=" + mediaType +
                ", x=" + x +
                ", y=" + y +
                ", linkURL='" + linkURL + '\'' +
                ", linkText='" + linkText + '\'' +
                ", srcURL='" + srcURL + '\'' +
                ", isImageBlocked=" + isImageBlocked +
                ", pageURL='" + pageURL + '\'' +
                ", keywordURL='" + keywordURL + '\'' +
                ", frameURL='" + frameURL + '\'' +
                ", frameId=" + frameId +
                ", frameContentState='" + frameContentState + '\'' +
                ", mediaFlags=" + mediaFlags +
                ", selectionText='" + selectionText + '\'' +
                ", misspelledWord='" + misspelledWord + '\'' +
                ", frameCharset='" + frameCharset + '\'' +
                ", menuItems='" + menuItems + '\'' +
                ", dictionarySuggestions='" + dictionarySuggestions + '\'' +
                ", misspellingHash='" + misspellingHash + '\'' +
                '}';
    }
}

/*
 * Describes the content of a drag that is starting: URL and title, plain text, HTML with its base
 * URL, a file description name, custom data and an int mask of allowed operations. All fields are
 * marked @MessageField. They are set only through the full constructor and read through getters;
 * the uid-only constructor leaves the Strings null and the mask 0.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnStartDraggingMessage extends DataMessage {

    @MessageField
    private String url;

    @MessageField
    private String urlTitle;

    @MessageField
    private String text;

    @MessageField
    private String html;

    @MessageField
    private String htmlBaseURL;

    @MessageField
    private String fileDescriptionFileName;

    @MessageField
    private String customData;

    /**
     * An int bit mask kept exactly as received; this class neither tests nor combines its bits.
     */
    @MessageField
    private int dragOperationMask;

    public OnStartDraggingMessage(int uid) {
        super(uid);
    }

    /**
     * Seven String parameters come in a row in field order, so swapping two, for example html and
     * htmlBaseURL, still compiles and silently stores each value in the other field.
     */
    public OnStartDraggingMessage(int uid, String url, String urlTitle, String text, String html, String htmlBaseURL, String fileDescriptionFileName, String customData, int dragOperationMask) {
        super(uid);
        this.url = url;
        this.urlTitle = urlTitle;
        this.text = text;
        this.html = html;
        this.htmlBaseURL = htmlBaseURL;
        this.fileDescriptionFileName = fileDescriptionFileName;
        this.customData = customData;
        this.dragOperationMask = dragOperationMask;
    }

    public String getURL() {
        return url;
    }

    public String getURLTitle() {
        return urlTitle;
    }

    public String getText() {
        return text;
    }

    public String getHTML() {
        return html;
    }

    public String getHTMLBaseURL() {
        return htmlBaseURL;
    }

    public String getFileDescriptionFileName() {
        return fileDescriptionFileName;
    }

    public int getDragOperationMask() {
        return dragOperationMask;
    }

    public String getCustomData() {
        return customData;
    }

    @Override
    public String toString() {
        // Type and uid come from the inherited getters. Each String is quoted so null and empty
        // values can be told apart, and the mask is printed as a decimal int.
        return "OnStartDraggingMessage{" +
                "type=" + getType() +
                ", uid = " + getUID() +
                ", url='" + url + '\'' +
                ", urlTitle='" + urlTitle + '\'' +
                ", text='" + text + '\'' +
                ", html='" + html + '\'' +
                ", htmlBaseURL='" + htmlBaseURL + '\'' +
                ", fileDescriptionFileName='" + fileDescriptionFileName + '\'' +
                ", customData='" + customData + '\'' +
                ", dragOperationMask=" + dragOperationMask +
                '}';
    }
}

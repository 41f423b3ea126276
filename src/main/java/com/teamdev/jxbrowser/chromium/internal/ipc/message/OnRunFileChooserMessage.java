/*
 * Carries a request for a file chooser: an int mode, a title, a default file name and the accepted
 * types as one string. The fields are set at construction and exposed only through getters.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnRunFileChooserMessage extends DataMessage {

    @MessageField
    private int mode;
    @MessageField
    private String title;
    @MessageField
    private String defaultFileName;
    /**
     * A single string rather than a list; any splitting is left to whoever reads the message.
     */
    @MessageField
    private String acceptTypes;

    /**
     * mode stays 0 and the three strings stay null.
     */
    public OnRunFileChooserMessage(int uid) {
        super(uid);
    }

    public OnRunFileChooserMessage(int uid, int mode, String title, String defaultFileName,
                                   String acceptTypes) {
        super(uid);
        this.mode = mode;
        this.title = title;
        this.defaultFileName = defaultFileName;
        this.acceptTypes = acceptTypes;
    }

    public int getMode() {
        return mode;
    }

    public String getTitle() {
        return title;
    }

    public String getDefaultFileName() {
        return defaultFileName;
    }

    public String getAcceptTypes() {
        return acceptTypes;
    }

    @Override
    public String toString() {
        return "OnRunFileChooserMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", mode=" + mode +
                ", title='" + title + '\'' +
                ", defaultFileName='" + defaultFileName + '\'' +
                ", acceptTypes='" + acceptTypes + '\'' +
                '}';
    }
}

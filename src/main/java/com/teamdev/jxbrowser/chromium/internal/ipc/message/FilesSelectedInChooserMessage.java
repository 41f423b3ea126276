/*
 * Carries the result of a file chooser: an int mode and the selected files packed into one String.
 * The class stores both as given; it neither splits the string nor checks the mode, so the format
 * is set by whoever builds the message.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class FilesSelectedInChooserMessage extends DataMessage {

    @MessageField
    private int mode;

    @MessageField
    private String selectedFiles;

    public FilesSelectedInChooserMessage(int uid) {
        super(uid);
    }

    public FilesSelectedInChooserMessage(int uid, int mode, String selectedFiles) {
        super(uid);
        this.mode = mode;
        this.selectedFiles = selectedFiles;
    }

    public int getMode() {
        return mode;
    }

    public String getSelectedFiles() {
        return selectedFiles;
    }

    @Override
    public String toString() {
        return "FilesSelectedInChooserMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", mode=" + mode +
                ", selectedFiles='" + selectedFiles + '\'' +
                '}';
    }
}

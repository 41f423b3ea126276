package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the Chromium process to close the popup shown on this channel.
 */
public class DisposePopupMessage extends CommonMessage {

    /**
     * Only the uid is carried; the class declares no data fields.
     */
    public DisposePopupMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "DisposePopupMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

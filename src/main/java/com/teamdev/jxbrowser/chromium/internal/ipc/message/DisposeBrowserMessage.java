package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the Chromium process to dispose the browser. Carries no data beyond the uid.
 */
public class DisposeBrowserMessage extends CommonMessage {

    /**
     * Only the uid is carried; the class declares no data fields.
     */
    public DisposeBrowserMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "DisposeBrowserMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

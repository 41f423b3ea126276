package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the Chromium process to write the cookies to their store; it is answered when done.
 */
public class FlushCookiesMessage extends CommonMessage {

    /**
     * Only the uid is carried; the class declares no data fields.
     */
    public FlushCookiesMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "FlushCookiesMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

/*
 * Asks for popups to be hidden. It carries nothing but the uid, so toString shows only its type
 * and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is sent to hide popups.
 */
public class HidePopupsMessage extends DataMessage {

    public HidePopupsMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "HidePopupsMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

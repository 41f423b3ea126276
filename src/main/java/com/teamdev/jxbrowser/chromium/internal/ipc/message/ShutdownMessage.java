/*
 * Has no payload: it extends CommonMessage rather than DataMessage and holds only what the
 * superclass constructor sets from uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class ShutdownMessage extends CommonMessage {
    public ShutdownMessage(int uid) {
        super(uid);
    }

    public String toString() {
        return "ShutdownMessage{type=" + getType() + ", uid=" + getUID() + '}';
    }
}

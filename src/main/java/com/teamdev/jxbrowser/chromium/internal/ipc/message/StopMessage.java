/*
 * A CommonMessage that holds only a uid and no fields of its own; toString shows its type and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class StopMessage extends CommonMessage {

    public StopMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "StopMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

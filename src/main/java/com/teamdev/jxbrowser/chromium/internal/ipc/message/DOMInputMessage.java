/*
 * Extends CommonMessage, not DataMessage, so it carries only the header with no field data, and
 * toString shows just type and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * An operation on a DOM input element.
 */
public class DOMInputMessage extends CommonMessage {

    public DOMInputMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "DOMInputMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

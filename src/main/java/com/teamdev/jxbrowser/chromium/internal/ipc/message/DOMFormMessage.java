/*
 * Extends CommonMessage, not DataMessage, so it carries only the header with no field data, and
 * toString shows just type and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * An operation on a DOM form element.
 */
public class DOMFormMessage extends CommonMessage {

    public DOMFormMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "DOMFormMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

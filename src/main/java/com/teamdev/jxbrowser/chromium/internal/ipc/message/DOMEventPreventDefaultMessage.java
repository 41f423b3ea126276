package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Cancels the default action of the DOM event being handled.
 */
public class DOMEventPreventDefaultMessage extends CommonMessage {

    /**
     * Carries no data beyond type and uid, so it extends CommonMessage, not DataMessage.
     */
    public DOMEventPreventDefaultMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "DOMEventPreventDefaultMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Stops the propagation of the DOM event being handled.
 */
public class DOMEventStopPropagationMessage extends CommonMessage {

    /**
     * Only type and uid travel with this message; it declares no data fields.
     */
    public DOMEventStopPropagationMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "DOMEventStopPropagationMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}

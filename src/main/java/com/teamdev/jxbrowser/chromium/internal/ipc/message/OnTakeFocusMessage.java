/*
 * Data message holding a single reverse flag for a focus hand-off. The uid-only constructor leaves
 * it false, which reads the same as an explicit false.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnTakeFocusMessage extends DataMessage {

    @MessageField
    private boolean reverse;

    public OnTakeFocusMessage(int uid) {
        super(uid);
    }

    public OnTakeFocusMessage(int uid, boolean reverse) {
        super(uid);
        this.reverse = reverse;
    }

    public boolean isReverse() {
        return reverse;
    }

    @Override
    public String toString() {
        return "OnTakeFocusMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", reverse=" + reverse +
                '}';
    }
}

/*
 * Carries a stop-finding request as a DataMessage tagged with a uid, with one int action stored in
 * a field marked @MessageField.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class StopFindingMessage extends DataMessage {
    @MessageField
    private int action;


    /**
     * Leaves action at its default of 0.
     */
    public StopFindingMessage(int uid) {
        super(uid);
    }

    public StopFindingMessage(int uid, int action) {
        super(uid);
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "StopFindingMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", action=" + action +
                '}';
    }
}

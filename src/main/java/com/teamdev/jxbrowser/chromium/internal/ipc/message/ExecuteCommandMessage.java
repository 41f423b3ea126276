/*
 * Carries an editing command to run in the frame with the given id, an optional command value and
 * a boolean result slot.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class ExecuteCommandMessage extends DataMessage {

    @MessageField
    private long frameId;
    @MessageField
    private String command;
    @MessageField
    private String commandValue;
    @MessageField
    private boolean result;

    public ExecuteCommandMessage(int uid) {
        super(uid);
    }

    public ExecuteCommandMessage(int uid, long frameId, String command, String commandValue) {
        super(uid);
        this.frameId = frameId;
        this.command = command;
        this.commandValue = commandValue;
        // Sets false explicitly, the same value the uid-only constructor leaves by default.
        this.result = false;
    }

    public long getFrameId() {
        return frameId;
    }

    public String getCommand() {
        return command;
    }

    public String getCommandValue() {
        return commandValue;
    }

    /**
     * Reads the stored flag; on a message made by either constructor here it is false.
     */
    public boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ExecuteCommandMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", frameId=" + frameId +
                ", command=" + command +
                ", commandValue=" + commandValue +
                ", result=" + result +
                '}';
    }
}

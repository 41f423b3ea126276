/*
 * Asks whether a named command is enabled and carries the boolean answer. Both fields are
 * package-private rather than private. Neither constructor sets result, so getResult reads false
 * until the field is assigned elsewhere.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * The IsCommandEnabledMessage is sent to check whether a command is currently enabled.
 */
public class IsCommandEnabledMessage extends DataMessage {

    @MessageField
    String command;
    @MessageField
    boolean result;

    public IsCommandEnabledMessage(int uid) {
        super(uid);
    }

    public IsCommandEnabledMessage(int uid, String command) {
        super(uid);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "IsCommandEnabledMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", command=" + getCommand() +
                ", result='" + getResult() +
                '}';
    }
}

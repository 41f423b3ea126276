/*
 * Sends a context-menu state, Opened, Closed or Selected, as an int code with an optional action
 * number. The enum is turned into its int at construction and mapped back only in toString.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class NotifyContextMenuMessage extends DataMessage {

    public NotifyContextMenuMessage(int uid) {
        super(uid);
    }

    /**
     * Delegates with action 0, for states that carry no action.
     */
    public NotifyContextMenuMessage(int uid, FlagType flag) {
        this(uid, flag, 0);
    }

    public NotifyContextMenuMessage(int uid, FlagType flag, int action) {
        super(uid);
        // Stores flag.getValue(), so a null flag throws NullPointerException here.
        this.flag = flag.getValue();
        this.action = action;
    }

    public int getFlag() {
        return flag;
    }

    public int getAction() {
        return action;
    }

    @Override
    public String toString() {
        // Maps the stored code back by indexing FlagType.values(), which works because each value
        // equals its ordinal: code 2 prints as Selected. The uid-only constructor leaves flag 0,
        // which prints as Opened, and a code outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return "NotifyContextMenuMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", flag=" + FlagType.values()[flag] +
                ", action=" + action +
                '}';
    }

    @MessageField
    private int flag;
    @MessageField
    private int action;


    public enum FlagType {
        Opened(0), Closed(1), Selected(2);

        public final int getValue() {
            return value;
        }

        FlagType(int value) {
            this.value = value;
        }

        private final int value;
    }
}

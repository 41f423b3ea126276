/*
 * Keeps the flag as an int field for DataMessage to write and maps it back to a Flag on read; the
 * data is optionPtr 8, selected 1 and flag 4, 13 bytes.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Reads or sets the selected state of the option element identified by optionPtr.
 */
public class DOMOptionMessage extends DataMessage {

    @MessageField
    private long optionPtr;
    @MessageField
    private boolean selected;
    @MessageField
    private int flag;

    public DOMOptionMessage(int uid) {
        super(uid);
    }

    /**
     * Unlike DOMFormControlMessage, the flag comes last here; a null flag throws
     * NullPointerException.
     */
    public DOMOptionMessage(int uid, long optionPtr, boolean selected, Flag flag) {
        super(uid);
        this.optionPtr = optionPtr;
        this.selected = selected;
        this.flag = flag.value;
    }

    public long getOptionPtr() {
        return optionPtr;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * An int other than 0 or 1 makes Flag.valueOf throw IllegalArgumentException; a message built
     * with only a uid reads as GET_SELECTED.
     */
    public Flag getFlag() {
        return Flag.valueOf(flag);
    }

    @Override
    public String toString() {
        return "DOMOptionMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", optionPtr=" + optionPtr +
                ", selected=" + selected +
                ", flag=" + flag +
                '}';
    }

    public enum Flag {
        GET_SELECTED(0),
        SET_SELECTED(1);

        private final int value;

        Flag(int value) {
            this.value = value;
        }

        /**
         * Takes an int, so it sits beside the enum's built-in valueOf(String) without clashing.
         */
        public static Flag valueOf(int value) {
            for (Flag flag : values()) {
                if (flag.value == value) {
                    return flag;
                }
            }
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }
}

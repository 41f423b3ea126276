/*
 * Stores the operation as an int field so that DataMessage, which handles int but not enums, can
 * write it, and turns it back into a Flag on read.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Reads or sets the value of the form control element identified by elementPtr.
 */
public class DOMFormControlMessage extends DataMessage {

    @MessageField
    private int flag;
    @MessageField
    private long elementPtr;
    @MessageField
    private String value;

    public DOMFormControlMessage(int uid) {
        super(uid);
    }

    /**
     * A null flag throws NullPointerException when its value is read.
     */
    public DOMFormControlMessage(int uid, Flag flag, long elementPtr, String value) {
        super(uid);
        this.flag = flag.value;
        this.elementPtr = elementPtr;
        this.value = value;
    }

    /**
     * Converts the stored int through Flag.valueOf, so an int other than 0 or 1 throws
     * IllegalArgumentException; a message built with only a uid reads as GET_VALUE.
     */
    public Flag getFlag() {
        return Flag.valueOf(flag);
    }

    public long getElementPtr() {
        return elementPtr;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The flag is printed as its int, e.g. 1 for SET_VALUE.
        return "DOMFormControlMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", flag=" + flag +
                ", elementPtr=" + elementPtr +
                ", value='" + value + '\'' +
                '}';
    }

    public enum Flag {
        GET_VALUE(0),
        SET_VALUE(1);

        private final int value;

        Flag(int value) {
            this.value = value;
        }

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

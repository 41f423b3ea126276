/*
 * Keeps the operation as an int field for DataMessage to write and turns it back into a Flag on
 * read, which throws IllegalArgumentException for any int outside 0 to 2.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * One operation on the select element identified by selectPtr. The options travel as one
 * ";"-separated string of node entries; multiple carries the value for GET_MULTIPLE and
 * SET_MULTIPLE.
 */
public class DOMSelectMessage extends DataMessage {

    @MessageField
    private int flag;
    @MessageField
    private long selectPtr;
    @MessageField
    private String options;
    @MessageField
    private boolean multiple;

    /**
     * Leaves flag at 0, selectPtr at 0, options null and multiple false; read back, such a message
     * reports GET_OPTIONS.
     */
    public DOMSelectMessage(int uid) {
        super(uid);
    }

    /**
     * The data size depends on options: options "a;b" gives 4 + 8 + (4 + 3) + 1 = 20 bytes; a null
     * flag throws NullPointerException.
     */
    public DOMSelectMessage(int uid, Flag flag, long selectPtr, String options, boolean multiple) {
        super(uid);
        this.flag = flag.value;
        this.selectPtr = selectPtr;
        this.options = options;
        this.multiple = multiple;
    }

    public Flag getFlag() {
        return Flag.valueOf(flag);
    }

    public long getSelectPtr() {
        return selectPtr;
    }

    public String getOptions() {
        return options;
    }

    public boolean isMultiple() {
        return multiple;
    }

    @Override
    public String toString() {
        // Prints flag as its int, e.g. 2 for SET_MULTIPLE, and options in quotes.
        return "DOMSelectMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", flag=" + flag +
                ", selectPtr=" + selectPtr +
                ", options='" + options + '\'' +
                ", multiple=" + multiple +
                '}';
    }

    public enum Flag {
        GET_OPTIONS(0),
        GET_MULTIPLE(1),
        SET_MULTIPLE(2);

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

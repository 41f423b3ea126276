/*
 * Pairs a Flag with a long nodePtr and two Strings, tagName and elementPointers, under one uid.
 * The Flag is stored as its explicit numericValue rather than as the enum, so the int field and
 * Flag.valueOf(int) must agree on the numbers.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetElementsMessage extends DataMessage {

    /**
     * Each constant carries a fixed number, 0 to 2, that does not depend on declaration order.
     */
    public static enum Flag {
        GetElementsByTagName(0),
        GetElementsByName(1),
        GetElementsByClassName(2);

        private final int numericValue;

        private Flag(int numericValue) {
            this.numericValue = numericValue;
        }

        /**
         * Overloads the enum's built-in valueOf(String) and scans all constants in turn: 2 gives
         * GetElementsByClassName, while 3 or -1 throws IllegalArgumentException.
         */
        public static Flag valueOf(int value) {
            for (Flag flag : values()) {
                if (flag.numericValue == value) {
                    return flag;
                }
            }
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }

    @MessageField
    private int flag;

    @MessageField
    private long nodePtr;

    @MessageField
    private String tagName;

    @MessageField
    private String elementPointers;

    public GetElementsMessage(int uid) {
        super(uid);
    }

    public GetElementsMessage(int uid, Flag flag, long nodePtr, String tagName, String elementPointers) {
        super(uid);
        // flag must be non-null here, or reading numericValue throws NullPointerException.
        this.flag = flag.numericValue;
        this.nodePtr = nodePtr;
        this.tagName = tagName;
        this.elementPointers = elementPointers;
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public String getTagName() {
        return tagName;
    }

    public String getElementPointers() {
        return elementPointers;
    }

    @Override
    public String toString() {
        return "GetElementsMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", flag=" + flag +
                ", nodePtr=" + nodePtr +
                ", tagName='" + tagName + '\'' +
                ", elementPointers='" + elementPointers + '\'' +
                '}';
    }
}

/*
 * Pairs a Flag, a long nodePtr and a String result under one uid. The Flag is stored as its
 * explicit numericValue and turned back into a Flag by getFlag through Flag.valueOf(int), so the
 * stored int must stay within the defined numbers.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetNodeDataMessage extends DataMessage {

    /**
     * The numbers 0 to 3 are explicit, so they stay the same if the constants are reordered.
     */
    public static enum Flag {
        GetNodeName(0),
        GetNodeValue(1),
        GetParent(2),
        GetChildren(3);

        private final int numericValue;

        private Flag(int numericValue) {
            this.numericValue = numericValue;
        }

        /**
         * Scans all four constants in turn: 3 gives GetChildren, while 4 throws
         * IllegalArgumentException.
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
    private String result;

    public GetNodeDataMessage(int uid) {
        super(uid);
    }

    public GetNodeDataMessage(int uid, Flag flag, long nodePtr, String result) {
        super(uid);
        this.flag = flag.numericValue;
        this.nodePtr = nodePtr;
        this.result = result;
    }

    /**
     * An instance from the uid-only constructor has flag 0 and so reports GetNodeName.
     */
    public Flag getFlag() {
        return Flag.valueOf(flag);
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "GetNodeDataMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", flag=" + flag +
                ", nodePtr=" + nodePtr +
                ", result='" + result + '\'' +
                '}';
    }
}

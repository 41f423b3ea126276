/*
 * Links a node to a listener, both given as long pointer values, together with an event type and a
 * capture flag, and records whether the listener is added or removed. The full constructor stores
 * a Flag as its int code, and getFlag maps that code back to the enum. The stored int and the enum
 * stay in step only while both use the same Flag table.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is used to add or remove a DOM event listener on a node.
 */
public class AddRemoveDOMEventsListenerMessage extends DataMessage {

    /**
     * Held as the Flag's int code, 0 for Add and 1 for Remove, not as the enum itself.
     */
    @MessageField
    private int flag;

    @MessageField
    private long nodePtr;

    @MessageField
    private long listenerPtr;

    @MessageField
    private String eventType;

    @MessageField
    private boolean useCapture;

    public AddRemoveDOMEventsListenerMessage(final int uid) {
        super(uid);
    }

    public AddRemoveDOMEventsListenerMessage(final int uid, final Flag flag,
                                             final long nodePtr, final long listenerPtr,
                                             final String eventType, final boolean useCapture) {
        super(uid);
        // Only the code is kept here, and a null flag throws NullPointerException at this line.
        this.flag = flag.value;
        this.nodePtr = nodePtr;
        this.listenerPtr = listenerPtr;
        this.eventType = eventType;
        this.useCapture = useCapture;
    }

    public static enum Flag {
        Add(0),
        Remove(1);

        private final int value;

        private Flag(int value) {
            this.value = value;
        }

        /**
         * Searches the constants in order and matches on the code, so 1 gives Remove and 7 throws
         * IllegalArgumentException.
         */
        public static Flag valueOf(int value) {
            for (Flag flag : Flag.values()) {
                if (flag.value == value) {
                    return flag;
                }
            }
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }

    public Flag getFlag() {
        // Throws IllegalArgumentException when the stored code is neither 0 nor 1, and toString
        // calls this method, so it fails the same way.
        return Flag.valueOf(this.flag);
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public long getListenerPtr() {
        return listenerPtr;
    }

    public String getEventType() {
        return eventType;
    }

    public boolean isUseCapture() {
        return useCapture;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AddRemoveDOMEventsListenerMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", flag=").append(getFlag());
        sb.append(", nodePtr=").append(nodePtr);
        sb.append(", listenerPtr=").append(listenerPtr);
        sb.append(", eventType='").append(eventType).append('\'');
        sb.append(", useCapture=").append(useCapture);
        sb.append('}');
        return sb.toString();
    }
}

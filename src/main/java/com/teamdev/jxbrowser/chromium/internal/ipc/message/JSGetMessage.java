package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Request carries ptr, contextPtr and key; the reply brings the property's value, serialized as
 * a string.
 */
public class JSGetMessage extends DataMessage {
    /**
     * Field order here is the wire order: two 8-byte pointers, then key and value as
     * length-prefixed strings.
     */
    @MessageField
    private long ptr;

    @MessageField
    private long contextPtr;

    @MessageField
    private String key;

    /**
     * The request constructor leaves this null, so it is sent as a 4-byte length of 0. The reply
     * fills it.
     */
    @MessageField
    private String value;

    public JSGetMessage(int uid) {
        super(uid);
    }

    public JSGetMessage(int uid, long ptr, long contextPtr, String key) {
        super(uid);

        this.ptr = ptr;
        this.contextPtr = contextPtr;
        this.key = key;
    }

    /**
     * Get 'ptr'.
     *
     * @return The field value.
     */
    public long getPtr() {
        return ptr;
    }

    /**
     * Get 'key'.
     *
     * @return The field value.
     */
    public String getKey() {
        return key;
    }

    /**
     * Get 'value'.
     *
     * @return The field value.
     */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "JSGetMessage{"
                + "type=" + getType()
                + ", uid=" + getUID()
                + ", ptr=" + ptr
                + ", contextPtr=" + contextPtr
                + ", key='" + key + '\''
                + ", value='" + value + '\''
                + '}';
    }
}

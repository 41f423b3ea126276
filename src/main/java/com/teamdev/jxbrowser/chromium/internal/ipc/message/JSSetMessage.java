/*
 * A DataMessage holding ptr, contextPtr, key, value and a success flag, every one of which the
 * full constructor assigns. Each field has a read-only getter, and toString prints them after the
 * inherited type and uid, quoting key and value.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class JSSetMessage extends DataMessage {
    @MessageField
    private long ptr;

    @MessageField
    private long contextPtr;

    @MessageField
    private String key;

    @MessageField
    private String value;

    @MessageField
    private boolean success;

    /**
     * Leaves ptr and contextPtr at 0, key and value null and success false.
     */
    public JSSetMessage(int uid) {
        super(uid);
    }

    /**
     * Takes success from the caller as well, so a message built here can already report true from
     * isSuccess(); key and value are stored unchanged, null included.
     */
    public JSSetMessage(int uid, long ptr, long contextPtr, String key, String value, boolean success) {
        super(uid);

        this.ptr = ptr;
        this.contextPtr = contextPtr;
        this.key = key;
        this.value = value;
        this.success = success;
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
     * Get 'contextPtr'.
     *
     * @return The field value.
     */
    public long getContextPtr() {
        return contextPtr;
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

    /**
     * Get 'success'.
     *
     * @return The field value.
     */
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "JSSetMessage{"
                + "type=" + getType()
                + ", uid=" + getUID()
                + ", ptr=" + ptr
                + ", contextPtr=" + contextPtr
                + ", key='" + key + '\''
                + ", value='" + value + '\''
                + ", success=" + success
                + '}';
    }
}

/*
 * A DataMessage carrying ptr and key from its full constructor and a success flag that neither
 * constructor assigns; the getters only read, and toString lists all three after the inherited
 * type and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class JSRemoveMessage extends DataMessage {
    @MessageField
    private long ptr;

    @MessageField
    private String key;

    @MessageField
    private boolean success;

    /**
     * ptr is 0, key null and success false after this constructor.
     */
    public JSRemoveMessage(int uid) {
        super(uid);
    }

    /**
     * success is not a parameter, so a message built here reports false from isSuccess().
     */
    public JSRemoveMessage(int uid, long ptr, String key) {
        super(uid);

        this.ptr = ptr;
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
     * Get 'success'.
     *
     * @return The field value.
     */
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "JSRemoveMessage{"
                + "type=" + getType()
                + ", uid=" + getUID()
                + ", ptr=" + ptr
                + ", key='" + key + '\''
                + ", success=" + success
                + '}';
    }
}

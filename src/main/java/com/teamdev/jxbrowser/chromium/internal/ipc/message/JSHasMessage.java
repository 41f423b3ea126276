/*
 * A DataMessage holding ptr and key, which its full constructor sets, and a hasKey flag that
 * neither constructor assigns, leaving it false in a freshly built message; the getters only read
 * the fields, and toString adds the inherited type and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class JSHasMessage extends DataMessage {
    @MessageField
    private long ptr;

    @MessageField
    private String key;

    @MessageField
    private boolean hasKey;

    public JSHasMessage(int uid) {
        super(uid);
    }

    /**
     * hasKey is not taken here and keeps its default of false.
     */
    public JSHasMessage(int uid, long ptr, String key) {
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
     * Get 'hasKey'.
     *
     * @return The field value.
     */
    public boolean isHasKey() {
        return hasKey;
    }

    @Override
    public String toString() {
        return "JSHasMessage{"
                + "type=" + getType()
                + ", uid=" + getUID()
                + ", ptr=" + ptr
                + ", key='" + key + '\''
                + ", hasKey=" + hasKey
                + '}';
    }
}

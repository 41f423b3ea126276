/*
 * A DataMessage holding two longs, objectPtr and contextPtr, with read-only getters and a toString
 * that prefixes the inherited type and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class JSNewObjectMessage extends DataMessage {
    @MessageField
    private long objectPtr;

    @MessageField
    private long contextPtr;

    /**
     * Only the uid reaches the superclass; both longs start at 0.
     */
    public JSNewObjectMessage(int uid) {
        super(uid);
    }

    /**
     * Both longs are stored as given with no range check, so 0 or negative values pass straight
     * through.
     */
    public JSNewObjectMessage(int uid, long objectPtr, long contextPtr) {
        super(uid);

        this.objectPtr = objectPtr;
        this.contextPtr = contextPtr;
    }

    /**
     * Get 'objectPtr'.
     *
     * @return The field value.
     */
    public long getObjectPtr() {
        return objectPtr;
    }

    /**
     * Get 'contextPtr'.
     *
     * @return The field value.
     */
    public long getContextPtr() {
        return contextPtr;
    }

    @Override
    public String toString() {
        return "JSNewObjectMessage{"
                + "type=" + getType()
                + ", uid=" + getUID()
                + ", objectPtr=" + objectPtr
                + ", contextPtr=" + contextPtr
                + '}';
    }
}

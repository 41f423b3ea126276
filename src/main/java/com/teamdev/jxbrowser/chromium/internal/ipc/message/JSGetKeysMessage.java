/*
 * A DataMessage that carries objectPtr, contextPtr and the ownProperties flag from its full
 * constructor, plus a properties string that no constructor here sets. Every field is marked
 * @MessageField and exposed only through a read-only getter, and toString lists them after the
 * inherited type and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class JSGetKeysMessage extends DataMessage {
    @MessageField
    private long objectPtr;

    @MessageField
    private long contextPtr;

    @MessageField
    private String properties;

    @MessageField
    private boolean ownProperties;

    /**
     * Leaves every field at its Java default: both longs 0, properties null and ownProperties
     * false.
     */
    public JSGetKeysMessage(int uid) {
        super(uid);
    }

    /**
     * properties is not a parameter, so it stays null after this constructor.
     */
    public JSGetKeysMessage(int uid, long objectPtr, long contextPtr, boolean ownProperties) {
        super(uid);

        this.objectPtr = objectPtr;
        this.contextPtr = contextPtr;
        this.ownProperties = ownProperties;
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

    /**
     * Get 'properties'.
     *
     * @return The field value.
     */
    public String getProperties() {
        return properties;
    }

    /**
     * Get 'ownProperties'.
     *
     * @return The field value.
     */
    public boolean isOwnProperties() {
        return ownProperties;
    }

    @Override
    public String toString() {
        return "JSGetKeysMessage{"
                + "type=" + getType()
                + ", uid=" + getUID()
                + ", objectPtr=" + objectPtr
                + ", contextPtr=" + contextPtr
                + ", properties='" + properties + '\''
                + ", ownProperties=" + ownProperties
                + '}';
    }
}

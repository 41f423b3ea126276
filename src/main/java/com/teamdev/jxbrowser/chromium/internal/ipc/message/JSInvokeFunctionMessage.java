/*
 * Carries five inputs set by the full constructor (objectPtr, functionPtr, contextPtr, frameId and
 * args) and two further strings, result and error, that no constructor here sets. Every field is
 * readable only through its getter, and toString prints all of them after the inherited type and
 * uid, quoting the three strings.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class JSInvokeFunctionMessage extends DataMessage {
    @MessageField
    private long objectPtr;

    @MessageField
    private long functionPtr;

    @MessageField
    private long contextPtr;

    @MessageField
    private long frameId;

    @MessageField
    private String args;

    @MessageField
    private String result;

    @MessageField
    private String error;

    /**
     * All four long fields start at 0 and all three strings at null.
     */
    public JSInvokeFunctionMessage(int uid) {
        super(uid);
    }

    /**
     * result and error are not parameters and stay null; args is stored exactly as the caller
     * passes it, null included.
     */
    public JSInvokeFunctionMessage(int uid, long objectPtr, long functionPtr, long contextPtr, long frameId,
                                   String args) {
        super(uid);

        this.objectPtr = objectPtr;
        this.functionPtr = functionPtr;
        this.contextPtr = contextPtr;
        this.frameId = frameId;
        this.args = args;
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
     * Get 'functionPtr'.
     *
     * @return The field value.
     */
    public long getFunctionPtr() {
        return functionPtr;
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
     * Get 'frameId'.
     *
     * @return The field value.
     */
    public long getFrameId() {
        return frameId;
    }

    /**
     * Get 'args'.
     *
     * @return The field value.
     */
    public String getArgs() {
        return args;
    }

    /**
     * Get 'result'.
     *
     * @return The field value.
     */
    public String getResult() {
        return result;
    }

    /**
     * Get 'error'.
     *
     * @return The field value.
     */
    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes with no escaping, so a null error prints as
        // error='null', the same as the four-letter text null.
        return "JSInvokeFunctionMessage{"
                + "type=" + getType()
                + ", uid=" + getUID()
                + ", objectPtr=" + objectPtr
                + ", functionPtr=" + functionPtr
                + ", contextPtr=" + contextPtr
                + ", frameId=" + frameId
                + ", args='" + args + '\''
                + ", result='" + result + '\''
                + ", error='" + error + '\''
                + '}';
    }
}

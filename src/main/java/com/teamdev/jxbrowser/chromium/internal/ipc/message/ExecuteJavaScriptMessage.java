/*
 * Carries a script to run in the frame with the given id, a flag saying whether a return value is
 * wanted, and a slot for that value as a String.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class ExecuteJavaScriptMessage extends DataMessage {

    @MessageField
    private long frameId;
    @MessageField
    private String javaScript;
    @MessageField
    private boolean hasReturnValue;
    @MessageField
    private String returnValue;

    public ExecuteJavaScriptMessage(int uid) {
        super(uid);
    }

    /**
     * Shorthand that asks for no return value by passing false.
     */
    public ExecuteJavaScriptMessage(int uid, long frameId, String javaScript) {
        this(uid, frameId, javaScript, false);
    }

    /**
     * Neither constructor sets returnValue, so it stays null on a message built here.
     */
    public ExecuteJavaScriptMessage(int uid, long frameId, String javaScript, boolean hasReturnValue) {
        super(uid);
        this.frameId = frameId;
        this.javaScript = javaScript;
        this.hasReturnValue = hasReturnValue;
    }

    public long getFrameID() {
        return frameId;
    }

    public String getJavaScript() {
        return javaScript;
    }

    /**
     * Reports the request flag, not whether returnValue is non-null.
     */
    public boolean shouldReturnValue() {
        return hasReturnValue;
    }

    public String getReturnValue() {
        return returnValue;
    }

    @Override
    public String toString() {
        return "ExecuteJavaScriptMessage{" +
                "type=" + getType() +
                ", uid = " + getUID() +
                ", frameId=" + frameId +
                ", javaScript='" + javaScript + '\'' +
                ", hasReturnValue=" + hasReturnValue +
                ", returnValue='" + returnValue + '\'' +
                '}';
    }
}

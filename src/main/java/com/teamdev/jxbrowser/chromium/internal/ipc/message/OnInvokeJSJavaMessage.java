/*
 * Carries a call from JavaScript into a Java object. The object id, context pointer, method name
 * and parameter string are inputs that have getters only. returnValue and errorMessage are outputs
 * written through setters and have no getters here. Only a uid-only constructor exists, so every
 * input starts at its default.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is sent from the renderer process when a method of a Java object
 * is invoked from JavaScript.
 */
public class OnInvokeJSJavaMessage extends DataMessage {

    @MessageField private long javaObjectId;
    @MessageField private long contextPtr;
    @MessageField private String methodName;
    /**
     * All arguments arrive as one string; nothing in this class splits or parses it.
     */
    @MessageField private String parameters;
    @MessageField private String returnValue;
    @MessageField private String errorMessage;

    public OnInvokeJSJavaMessage(int uid) {
        super(uid);
    }

    public long getJavaObjectId() {
        return javaObjectId;
    }

    public long getContextPtr() {
        return contextPtr;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getParameters() {
        return parameters;
    }
    
    /**
     * The two outputs are set independently, and neither setter clears the other.
     */
    public void setReturnValue(String returnValue) {
        this.returnValue = returnValue;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OnInvokeJSJavaMessage{");
        sb.append("type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", javaObjectId=").append(javaObjectId);
        sb.append(", contextPtr=").append(contextPtr);
        sb.append(", methodName='").append(methodName).append('\'');
        sb.append(", parameters='").append(parameters).append('\'');
        sb.append(", returnValue='").append(returnValue).append('\'');
        sb.append(", errorMessage='").append(errorMessage).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

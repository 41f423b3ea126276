/*
 * Carries only a request id for clearing the cache. The two-argument constructor sets it and
 * getRequestId returns it.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is used to clear cache in the browser context.
 *
 */
public class ClearCacheMessage extends DataMessage {

    /**
     * This is 0 when the message is built with the uid-only constructor.
     */
    @MessageField
    private int requestId;


    public ClearCacheMessage(final int uid) {
        super(uid);
    }

    public ClearCacheMessage(final int uid,
                             final int requestId) {
        super(uid);
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }


    @Override
    public String toString() {
        // This output shows only the request id and leaves out the type and the uid that the other
        // messages print.
        final StringBuilder sb = new StringBuilder();
        sb.append("ClearCacheMessage");
        sb.append("{");
        sb.append(", requestId=").append(requestId);
        sb.append('}');
        return sb.toString();
    }

}

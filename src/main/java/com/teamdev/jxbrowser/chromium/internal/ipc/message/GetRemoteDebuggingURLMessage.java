/*
 * Holds one String under a uid, read back by getRemoteDebuggingURL. The uid-only constructor
 * leaves it null, and the two-argument one stores the given value without checking its form;
 * toString wraps it in single quotes.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetRemoteDebuggingURLMessage extends DataMessage {

    @MessageField
    private String remoteDebuggingUrl;

    public GetRemoteDebuggingURLMessage(int uid) {
        super(uid);
    }

    public GetRemoteDebuggingURLMessage(int uid, String remoteDebuggingUrl) {
        super(uid);
        this.remoteDebuggingUrl = remoteDebuggingUrl;
    }

    public String getRemoteDebuggingURL() {
        return remoteDebuggingUrl;
    }

    @Override
    public String toString() {
        return "GetRemoteDebuggingURLMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", remoteDebuggingUrl='" + remoteDebuggingUrl + '\'' +
                '}';
    }
}

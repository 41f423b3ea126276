/*
 * Carries a single loading flag for a browser. It is false when built from a uid alone and
 * otherwise holds whatever the two-argument constructor received.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * The IsLoadingMessage is sent to check if the browser is loading data.
 */
public class IsLoadingMessage extends DataMessage {

    @MessageField
    private boolean loading;

    public IsLoadingMessage(int uid) {
        super(uid);
    }

    public IsLoadingMessage(int uid, boolean loading) {
        super(uid);
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public String toString() {
        return "IsLoadingMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", loading=" + loading +
                '}';
    }
}

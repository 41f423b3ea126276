/*
 * Carries a browser context id and a disableMessages flag as @MessageField values. The uid-only
 * constructor leaves the id 0 and the flag false.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class SetNetworkDelegateConfigMessage extends DataMessage {
    @MessageField
    private int browserContextId;
    @MessageField
    private boolean disableMessages;

    public SetNetworkDelegateConfigMessage(int uid) {
        super(uid);
    }

    /**
     * Arguments come in the same order as the fields, and nothing here checks that the id matches
     * an existing context.
     */
    public SetNetworkDelegateConfigMessage(int uid, int browserContextId, boolean disableMessages) {
        super(uid);
        this.browserContextId = browserContextId;
        this.disableMessages = disableMessages;
    }

    public boolean isDisableMessages() {
        return this.disableMessages;
    }

    public int getBrowserContextId() {
        return this.browserContextId;
    }

    public String toString() {
        return "SetNetworkDelegateConfigMessage{type=" + getType() + ", uid=" + getUID() + ", browserContextId=" + this.browserContextId + ", disableMessages=" + this.disableMessages + '}';
    }
}

/*
 * Carries a request to turn spell checking on or off for the browser context whose id it holds.
 * Both values are fixed at construction and only read afterwards, and the uid-only constructor
 * leaves them at 0 and false.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class EnableSpellCheckerMessage extends DataMessage {

    @MessageField
    private int browserContextId;

    @MessageField
    private boolean enabled;

    public EnableSpellCheckerMessage(int uid) {
        super(uid);
    }

    public EnableSpellCheckerMessage(int uid, int browserContextId, boolean enabled) {
        super(uid);
        this.browserContextId = browserContextId;
        this.enabled = enabled;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "EnableSpellCheckerMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", browserContextId=" + browserContextId +
                ", enabled=" + enabled +
                '}';
    }
}

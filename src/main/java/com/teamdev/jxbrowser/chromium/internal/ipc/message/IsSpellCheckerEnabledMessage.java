/*
 * Asks whether spell checking is enabled for one browser context, identified by an int id, and
 * holds the boolean answer. The request constructor sets enabled to false explicitly, so isEnabled
 * reads false until the field is assigned elsewhere. The uid-only form also leaves the context id
 * at 0.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * The IsSpellCheckerEnabledMessage is sent to check if spellchecker is enabled or not.
 */
public class IsSpellCheckerEnabledMessage extends DataMessage {

    @MessageField
    private int browserContextId;
    @MessageField
    private boolean enabled;

    public IsSpellCheckerEnabledMessage(int uid) {
        super(uid);
    }

    public IsSpellCheckerEnabledMessage(int uid, int browserContextId) {
        super(uid);
        this.browserContextId = browserContextId;
        this.enabled = false;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "IsSpellCheckerEnabledMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", browserContextId=" + browserContextId +
                ", enabled=" + enabled +
                '}';
    }
}

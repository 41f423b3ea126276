/*
 * Carries one boolean saying whether NPAPI plugins are supported. Only the uid constructor exists,
 * so the flag starts false, and no method shown here ever sets it.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * The IsNPAPIPluginsSupportedMessage is sent to check whether NPAPI plugins are supported.
 */
public class IsNPAPIPluginsSupportedMessage extends DataMessage {

    @MessageField
    private boolean isSupported;

    public IsNPAPIPluginsSupportedMessage(int uid) {
        super(uid);
    }

    public boolean isSupported() {
        return isSupported;
    }

    @Override
    public String toString() {
        return "IsNPAPIPluginsSupportedMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", isSupported=" + isSupported +
                '}';
    }
}

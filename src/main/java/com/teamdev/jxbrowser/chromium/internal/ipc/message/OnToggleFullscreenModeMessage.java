/*
 * Data message holding one flag for entering or leaving fullscreen mode. The uid-only constructor
 * leaves it false, which cannot be told apart from a message that explicitly asks for false.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnToggleFullscreenModeMessage extends DataMessage {

    @MessageField
    private boolean fullScreenEnabled;

    public OnToggleFullscreenModeMessage(int uid) {
        super(uid);
    }

    public OnToggleFullscreenModeMessage(int uid, boolean fullScreenEnabled) {
        super(uid);
        this.fullScreenEnabled = fullScreenEnabled;
    }

    public boolean isFullScreenEnabled() {
        return fullScreenEnabled;
    }

    /**
     * The boolean is wrapped in quotes here, so it prints as fullScreenEnabled='true'.
     */
    @Override
    public String toString() {
        return "OnToggleFullscreenModeMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", fullScreenEnabled='" + fullScreenEnabled + '\'' +
                '}';
    }
}

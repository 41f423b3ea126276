/*
 * Carries a single muted flag as a @MessageField. The uid-only constructor leaves it false, the
 * same value as an explicit unmute, so the two cannot be told apart from the field alone.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class SetAudioMutedMessage extends DataMessage {
    @MessageField
    private boolean audioMuted;

    public SetAudioMutedMessage(int uid) {
        super(uid);
    }

    public SetAudioMutedMessage(int uid, boolean audioMuted) {
        super(uid);
        this.audioMuted = audioMuted;
    }

    public boolean isAudioMuted() {
        return this.audioMuted;
    }

    public String toString() {
        return "SetAudioMutedMessage{type=" + getType() + ", uid=" + getUID() + ", audioMuted=" + this.audioMuted + '}';
    }
}

/*
 * Carries a yes/no answer on whether a browser's audio is muted. Built with only a uid, the flag
 * reads false; otherwise it holds the value given to the constructor.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is sent to check whether audio is muted.
 */
public class IsAudioMutedMessage extends DataMessage {

    @MessageField
    private boolean audioMuted;

    public IsAudioMutedMessage(int uid) {
        super(uid);
    }

    public IsAudioMutedMessage(int uid, boolean audioMuted) {
        super(uid);
        this.audioMuted = audioMuted;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    @Override
    public String toString() {
        return "IsAudioMutedMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", audioMuted=" + audioMuted +
                '}';
    }
}

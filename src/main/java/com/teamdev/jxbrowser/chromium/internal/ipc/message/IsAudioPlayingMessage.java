package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is sent to check whether there is audio stream playing at the moment or not.
 */
public class IsAudioPlayingMessage extends DataMessage {

    /**
     * Holds the reply and is false until one is received.
     */
    @MessageField
    private boolean playing;

    public IsAudioPlayingMessage(int uid) {
        super(uid);
    }

    /**
     * Used to carry the playing state back in a reply.
     */
    public IsAudioPlayingMessage(int uid, boolean playing) {
        super(uid);
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public String toString() {
        return "IsAudioPlayingMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", playing=" + playing +
                '}';
    }
}

package com.teamdev.jxbrowser.chromium;

/**
 * The kinds of media stream device a page can ask for.
 */
public enum MediaStreamType {
    /**
     * MediaStreamDeviceManager sends 1 for AUDIO_CAPTURE and 2 for any other type.
     */
    AUDIO_CAPTURE,
    VIDEO_CAPTURE
}

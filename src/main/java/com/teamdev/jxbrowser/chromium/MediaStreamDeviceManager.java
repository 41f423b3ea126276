package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.MediaStreamDeviceParser;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetMediaStreamDevicesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

import java.util.List;

/**
 * Lists the media stream devices of a browser and holds the provider that picks the default one.
 */
public final class MediaStreamDeviceManager {
    private final Channel channel;
    /**
     * Stays null until a provider is set, and setting null clears it.
     */
    private MediaStreamDeviceProvider provider;

    /**
     * Every device query of this manager goes through this channel.
     */
    public MediaStreamDeviceManager(Channel channel) {
        this.channel = channel;
    }

    public MediaStreamDeviceProvider getMediaStreamDeviceProvider() {
        return provider;
    }

    public void setMediaStreamDeviceProvider(MediaStreamDeviceProvider provider) {
        this.provider = provider;
    }

    /**
     * Asks the native side for the devices of the given type.
     */
    public List<MediaStreamDevice> getMediaStreamDevices(MediaStreamType type) {
        // The native numbers: 1 is device audio capture, 2 device video capture.
        int mediaType = type == MediaStreamType.AUDIO_CAPTURE ? 1 : 2;
        // Only AUDIO_CAPTURE yields 1, so VIDEO_CAPTURE and a null type both send 2. Each query
        // takes a fresh message id from MessageUIDGenerator.
        GetMediaStreamDevicesMessage message = channel.post(
                new GetMediaStreamDevicesMessage(MessageUIDGenerator.generate(), mediaType));
        return MediaStreamDeviceParser.parse(message.getDevices());
    }
}

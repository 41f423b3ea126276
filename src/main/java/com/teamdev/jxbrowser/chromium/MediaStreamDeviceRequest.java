package com.teamdev.jxbrowser.chromium;

import java.util.List;

/**
 * A page's request for a default media stream device: the type asked for, the devices there are
 * and the one chosen.
 */
public final class MediaStreamDeviceRequest {
    private final MediaStreamType mediaStreamType;
    private final List<MediaStreamDevice> devices;
    /**
     * This is the only field that changes after construction, and it may become null.
     */
    private MediaStreamDevice defaultMediaStreamDevice;

    /**
     * Devices must be non-null. When the list is non-empty, defaultDeviceIndex must lie in
     * 0..size-1, or get throws IndexOutOfBoundsException. The list is kept as given rather than
     * copied.
     */
    public MediaStreamDeviceRequest(MediaStreamType mediaStreamType, List<MediaStreamDevice> devices,
                                    int defaultDeviceIndex) {
        this.mediaStreamType = mediaStreamType;
        this.devices = devices;
        // With no devices there is nothing to start from, so no device is chosen.
        this.defaultMediaStreamDevice = devices.isEmpty() ? null : devices.get(defaultDeviceIndex);
    }

    public MediaStreamType getMediaStreamType() {
        return mediaStreamType;
    }

    public List<MediaStreamDevice> getMediaStreamDevices() {
        return devices;
    }

    public MediaStreamDevice getDefaultMediaStreamDevice() {
        return defaultMediaStreamDevice;
    }

    /**
     * The device should be one of getMediaStreamDevices(); any other counts as none.
     */
    public void setDefaultMediaStreamDevice(MediaStreamDevice device) {
        this.defaultMediaStreamDevice = device;
    }
}

package com.teamdev.jxbrowser.chromium;

/**
 * Chooses the device a page gets when it asks for the default media stream device.
 */
public interface MediaStreamDeviceProvider {
    /**
     * Called when a page asks for a device; set the chosen one on the request.
     */
    void onRequestDefaultDevice(MediaStreamDeviceRequest request);
}

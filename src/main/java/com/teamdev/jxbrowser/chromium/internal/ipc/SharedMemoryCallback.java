package com.teamdev.jxbrowser.chromium.internal.ipc;

/**
 * Represents callback is called when new data forwarded to shared memory.
 */
public class SharedMemoryCallback {
    private PacketHandler packetHandler;

    /**
     * Native code notify about new data written to shared memory.
     *
     * @param buffer where new data was written
     */
    @SuppressWarnings("unused")
    public void onPacket(byte[] buffer) {
        // Packets that arrive before a handler is set are dropped silently.
        if (packetHandler != null) {
            packetHandler.onPacket(buffer);
        }
    }

    /**
     * Set packet handler that should be notified when new data are written to shared memory.
     *
     * @param handler packet handler
     */
    public void setPacketHandler(PacketHandler handler) {
        packetHandler = handler;
    }
}

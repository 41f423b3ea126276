package com.teamdev.jxbrowser.chromium.internal.ipc;

/**
 * Receives the packets the shared memory connection delivers, one whole message per packet.
 */
public interface PacketHandler {

    /**
     * The buffer holds one whole message, so no reassembly is needed here.
     */
    void onPacket(byte[] buffer);
}

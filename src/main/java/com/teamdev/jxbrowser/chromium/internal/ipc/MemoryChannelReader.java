/*
 * Turns packets from a shared-memory callback into messages and passes each one to every
 * registered channel listener. The constructor installs the packet handler, so delivery begins as
 * soon as the callback produces packets; a listener added later sees only later packets. A
 * listener that throws is logged and doesn't stop delivery to the others.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.IPCLogger;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

public class MemoryChannelReader {
    private static final IPCLogger LOG = (IPCLogger) LoggerProvider.getIPCLogger();

    private final MessageSerializer serializer;
    private final List<ChannelListener> channelListeners;

    /**
     * Used only in log lines; stays null until setSocketInfo is called.
     */
    private SocketInfo socketInfo;

    public MemoryChannelReader(final SharedMemoryCallback memory) {
        this.serializer = new MessageSerializer();
        this.channelListeners = new CopyOnWriteArrayList<ChannelListener>();

        memory.setPacketHandler(new PacketHandler() {
            @Override
            public void onPacket(byte[] buffer) {
                // The whole packet buffer is treated as one serialized message.
                final Message message = serializer.deserialize(buffer, buffer.length);

                // Logging needs both the INFO level and the per-type filter, so message text is
                // built only when it will be written.
                if (LOG.isLoggable(Level.INFO) && LOG.isMessageTypeEnabled(message.getType())) {
                    LOG.info("READ:  " + message + ", " + socketInfo);
                }

                // Iterates a snapshot, so listeners may add or remove themselves during dispatch.
                for (ChannelListener listener : getChannelListeners()) {
                    try {
                        listener.onMessageReceived(message);
                    } catch (Exception e) {
                        LOG.log(Level.SEVERE, "Failed to process message: " + message, e);
                    }
                }
            }
        });
    }

    public void setSocketInfo(SocketInfo socketInfo) {
        this.socketInfo = socketInfo;
    }

    public void addChannelListener(final ChannelListener listener) {
        // A listener equal to one already registered is ignored.
        if (!channelListeners.contains(listener)) {
            channelListeners.add(listener);
        }
    }

    public void removeChannelListener(final ChannelListener listener) {
        channelListeners.remove(listener);
    }

    public List<ChannelListener> getChannelListeners() {
        return new ArrayList<ChannelListener>(channelListeners);
    }
}

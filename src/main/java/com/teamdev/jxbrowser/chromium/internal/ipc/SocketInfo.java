/*
 * Holds the channel id, channel type and optional browser id for a client socket, parsed from the
 * text of its hello message.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds metadata related with socket to a Browser Process.
 */
public class SocketInfo {

    /**
     * Browser id used when the hello message carries no "bid" entry.
     */
    public static final int UNKNOWN_ID = -1;
    /**
     * A run of ':' or ',' characters counts as one separator, so "cid::5" splits the same as
     * "cid:5".
     */
    private static final Pattern delimiterPattern = Pattern.compile("[:,]+");

    private final long channelId;
    private final long browserId;
    private final ChannelType channelType;

    public SocketInfo(long channelId, ChannelType channelType) {
        this(channelId, channelType, UNKNOWN_ID);
    }

    public SocketInfo(long channelId, ChannelType channelType, long browserId) {
        this.channelId = channelId;
        this.channelType = channelType;
        this.browserId = browserId;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public long getChannelId() {
        return channelId;
    }

    public long getBrowserId() {
        return browserId;
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder("SocketInfo{");
        buff.append("cid=").append(channelId);
        buff.append(", bid=").append(browserId);
        buff.append(", channelType=").append(channelType);
        buff.append('}');
        return buff.toString();
    }

    /**
     * Creates SocketInfo object from specified OnHelloMessage message, or null if message is invalid.
     *
     * @param message hello message
     * @return socket info
     */
    public static SocketInfo create(String message) {
        if (message == null || message.isEmpty()) {
            return null;
        }
        String[] parameters = delimiterPattern.split(message);
        // Tokens must come in key/value pairs, with at least two pairs. "cid:5,type:T,bid:7" gives
        // six tokens and passes. A leading separator, as in ",cid:5,type:T", adds an empty first
        // token, making five, so the result is null.
        if (parameters.length >= 4 && parameters.length % 2 == 0) {
            Map<String, String> propertyMap = new HashMap<String, String>();
            for (int i = 0; i < parameters.length; i += 2) {
                // A repeated key keeps its last value.
                propertyMap.put(parameters[i], parameters[i + 1]);
            }
            try {
                // A missing "cid" passes null to Integer.valueOf, which throws
                // NumberFormatException and so yields null. Ids are parsed as int, so values
                // outside the int range also yield null.
                int channelId = Integer.valueOf(propertyMap.get("cid"));
                ChannelType channelType = ChannelType.from(propertyMap.get("type"));
                if (!propertyMap.containsKey("bid")) {
                    return new SocketInfo(channelId, channelType);
                } else {
                    int browserId = Integer.valueOf(propertyMap.get("bid"));
                    return new SocketInfo(channelId, channelType, browserId);
                }
            } catch (NumberFormatException e) {
                return null;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}

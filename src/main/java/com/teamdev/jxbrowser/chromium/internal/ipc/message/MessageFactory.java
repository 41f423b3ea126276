package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Creates an empty message of the given type through its class's (int uid) constructor.
 */
public class MessageFactory {

    /**
     * Only a public (int uid) constructor is found. Without one this throws IllegalStateException,
     * with the cause attached.
     */
    public static Message create(MessageType type, int uid) {
        try {
            return type.getMessageClass().getConstructor(int.class).newInstance(uid);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to create message: " + type, e);
        }
    }
}

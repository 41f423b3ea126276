/*
 * Ping message with one alive flag. It is false after the uid-only constructor, so an unanswered
 * default reads the same as an explicit false.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class PingMessage extends DataMessage {

    @MessageField
    private boolean alive;

    public PingMessage(int uid) {
        super(uid);
    }

    public PingMessage(int uid, boolean alive) {
        super(uid);
        this.alive = alive;
    }

    public boolean isAlive() {
        return alive;
    }

    @Override
    public String toString() {
        return "PingMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", alive=" + alive +
                '}';
    }

}

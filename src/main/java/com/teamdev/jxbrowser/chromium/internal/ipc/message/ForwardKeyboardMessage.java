/*
 * Carries one keyboard event to be forwarded: its event type, Windows key code, system-key flag,
 * character, time and modifier bits. All six values are copied unchanged at construction and only
 * read back through getters. Any conversion from the source event must therefore happen before the
 * constructor is called.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class ForwardKeyboardMessage extends DataMessage {

    @MessageField
    private int eventType;
    @MessageField
    private int windowsKeyCode;
    @MessageField
    private boolean systemKey;
    @MessageField
    private char keyChar;
    @MessageField
    private long when;
    @MessageField
    private int modifiers;

    public ForwardKeyboardMessage(int uid) {
        super(uid);
    }

    /**
     * There is no validation here. keyChar is a single UTF-16 char, so a character outside the
     * Basic Multilingual Plane cannot fit in one message.
     */
    public ForwardKeyboardMessage(int uid, int eventType, int windowsKeyCode, boolean systemKey, char keyChar, long when, int modifiers) {
        super(uid);
        this.eventType = eventType;
        this.windowsKeyCode = windowsKeyCode;
        this.systemKey = systemKey;
        this.keyChar = keyChar;
        this.when = when;
        this.modifiers = modifiers;
    }

    public int getEventType() {
        return eventType;
    }

    public int getWindowsKeyCode() {
        return windowsKeyCode;
    }

    public boolean isSystemKey() {
        return systemKey;
    }

    public char getKeyChar() {
        return keyChar;
    }

    public long getWhen() {
        return when;
    }

    public int getModifiers() {
        return modifiers;
    }

    @Override
    public String toString() {
        return "ForwardKeyboardMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", eventType=" + eventType +
                ", windowsKeyCode=" + windowsKeyCode +
                ", systemKey=" + systemKey +
                ", keyChar=" + keyChar +
                ", when=" + when +
                ", modifiers=" + modifiers +
                '}';
    }
}

/*
 * Carries one mouse event to be forwarded: its event type, three coordinate pairs named plain,
 * global and window, the button, click count, time and modifier bits. The constructor copies every
 * argument unchanged and the getters read them back. Nothing is converted or checked, so callers
 * must compute all three pairs before building the message. The uid-only constructor leaves every
 * field at 0.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class ForwardMouseMessage extends DataMessage {

    @MessageField
    private int eventType;

    @MessageField
    private int x;

    @MessageField
    private int y;

    @MessageField
    private int globalX;

    @MessageField
    private int globalY;

    @MessageField
    private int windowX;

    @MessageField
    private int windowY;

    @MessageField
    private int button;

    @MessageField
    private int clickCount;

    @MessageField
    private long when;

    @MessageField
    private int modifiers;

    public ForwardMouseMessage(int uid) {
        super(uid);
    }

    /**
     * The arguments follow the field order: x and y first, then globalX and globalY, then windowX
     * and windowY. Swapping two int pairs compiles silently and places the event at the wrong
     * position.
     */
    public ForwardMouseMessage(int uid, int eventType, int x, int y, int globalX, int globalY, int windowX,
                               int windowY, int button, int clickCount, long when, int modifiers) {
        super(uid);
        this.eventType = eventType;
        this.x = x;
        this.y = y;
        this.globalX = globalX;
        this.globalY = globalY;
        this.windowX = windowX;
        this.windowY = windowY;
        this.button = button;
        this.clickCount = clickCount;
        this.when = when;
        this.modifiers = modifiers;
    }

    public int getEventType() {
        return eventType;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getGlobalX() {
        return globalX;
    }

    public int getGlobalY() {
        return globalY;
    }

    public int getWindowX() {
        return windowX;
    }

    public int getWindowY() {
        return windowY;
    }

    public int getButton() {
        return button;
    }

    public int getClickCount() {
        return clickCount;
    }

    public long getWhen() {
        return when;
    }

    public int getModifiers() {
        return modifiers;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, which is also the constructor order, so a logged
        // message can be matched against the call that built it.
        return "ForwardMouseMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", eventType=" + eventType +
                ", x=" + x +
                ", y=" + y +
                ", globalX=" + globalX +
                ", globalY=" + globalY +
                ", windowX=" + windowX +
                ", windowY=" + windowY +
                ", button=" + button +
                ", clickCount=" + clickCount +
                ", when=" + when +
                ", modifiers=" + modifiers +
                '}';
    }
}

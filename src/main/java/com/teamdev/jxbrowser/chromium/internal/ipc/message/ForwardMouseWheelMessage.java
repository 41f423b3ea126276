/*
 * Carries one mouse-wheel event to be forwarded: three coordinate pairs, scroll type, wheel
 * rotation, units to scroll, time, modifier bits, a horizontal-scroll flag and the scrollbar
 * pixels per line. The constructor copies every value unchanged and the getters read them back,
 * with no unit conversion or checks. The uid-only constructor leaves every field at 0 or false.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class ForwardMouseWheelMessage extends DataMessage {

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
    private int scrollType;
    @MessageField
    private int wheelRotation;
    @MessageField
    private int unitsToScroll;
    @MessageField
    private long when;
    @MessageField
    private int modifiers;
    @MessageField
    private boolean horizontalScroll;
    @MessageField
    private int scrollbarPixelsPerLine;

    public ForwardMouseWheelMessage(int uid) {
        super(uid);
    }

    /**
     * Twelve of the fourteen parameters are int, so swapping two of them compiles without
     * complaint. After uid the order is the three coordinate pairs, then scroll type, rotation,
     * units to scroll, time, modifiers, the horizontal flag and pixels per line.
     */
    public ForwardMouseWheelMessage(int uid, int x, int y, int globalX, int globalY, int windowX, int windowY,
                                    int scrollType, int wheelRotation, int unitsToScroll, long when, int modifiers,
                                    boolean horizontalScroll, int scrollbarPixelsPerLine) {
        super(uid);
        this.x = x;
        this.y = y;
        this.globalX = globalX;
        this.globalY = globalY;
        this.windowX = windowX;
        this.windowY = windowY;
        this.scrollType = scrollType;
        this.wheelRotation = wheelRotation;
        this.unitsToScroll = unitsToScroll;
        this.when = when;
        this.modifiers = modifiers;
        this.horizontalScroll = horizontalScroll;
        this.scrollbarPixelsPerLine = scrollbarPixelsPerLine;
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

    /**
     * The getters are declared in a different order from the fields and the constructor; toString
     * follows the field order.
     */
    public long getWhen() {
        return when;
    }

    public int getModifiers() {
        return modifiers;
    }

    public boolean isHorizontalScroll() {
        return horizontalScroll;
    }

    public int getScrollbarPixelsPerLine() {
        return scrollbarPixelsPerLine;
    }

    /**
     * scrollType is a raw int with no enum here, so its meaning is set by the code that builds the
     * message.
     */
    public int getScrollType() {
        return scrollType;
    }

    public int getWheelRotation() {
        return wheelRotation;
    }

    public int getUnitsToScroll() {
        return unitsToScroll;
    }

    @Override
    public String toString() {
        return "ForwardMouseWheelMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", x=" + x +
                ", y=" + y +
                ", globalX=" + globalX +
                ", globalY=" + globalY +
                ", windowX=" + windowX +
                ", windowY=" + windowY +
                ", scrollType=" + scrollType +
                ", wheelRotation=" + wheelRotation +
                ", unitsToScroll=" + unitsToScroll +
                ", when=" + when +
                ", modifiers=" + modifiers +
                ", horizontalScroll=" + horizontalScroll +
                ", scrollbarPixelsPerLine=" + scrollbarPixelsPerLine +
                '}';
    }
}

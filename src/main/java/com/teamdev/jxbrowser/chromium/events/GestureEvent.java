/*
 * Holds one gesture as immutable values: a local and a global point, the gesture kind, the device
 * and five modifier key flags. Unlike the other events, it does not extend EventObject, so it
 * carries no browser as its source.
 */
package com.teamdev.jxbrowser.chromium.events;

/**
 * A gesture in a browser view: where it happened, its kind, its device and the modifier keys.
 */
public final class GestureEvent {
    private final int x;
    private final int y;
    private final int globalX;
    private final int globalY;
    private final GestureType type;
    private final GestureDevice sourceDevice;
    private final boolean altDown;
    private final boolean altGraphDown;
    private final boolean shiftDown;
    private final boolean controlDown;
    private final boolean metaDown;

    /**
     * Every argument is stored as given with no checks, so type and sourceDevice may be null and
     * coordinates may be negative.
     */
    public GestureEvent(int x, int y, int globalX, int globalY, GestureType type,
                        GestureDevice sourceDevice, boolean altDown, boolean altGraphDown,
                        boolean shiftDown, boolean controlDown, boolean metaDown) {
        this.x = x;
        this.y = y;
        this.globalX = globalX;
        this.globalY = globalY;
        this.type = type;
        this.sourceDevice = sourceDevice;
        this.altDown = altDown;
        this.altGraphDown = altGraphDown;
        this.shiftDown = shiftDown;
        this.controlDown = controlDown;
        this.metaDown = metaDown;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * The global point comes alongside x and y, so a listener can place the gesture without
     * knowing where the view lies.
     */
    public int getGlobalX() {
        return globalX;
    }

    public int getGlobalY() {
        return globalY;
    }

    public GestureType getType() {
        return type;
    }

    public GestureDevice getSourceDevice() {
        return sourceDevice;
    }

    public boolean isAltDown() {
        return altDown;
    }

    public boolean isAltGraphDown() {
        return altGraphDown;
    }

    public boolean isShiftDown() {
        return shiftDown;
    }

    public boolean isControlDown() {
        return controlDown;
    }

    public boolean isMetaDown() {
        return metaDown;
    }
}

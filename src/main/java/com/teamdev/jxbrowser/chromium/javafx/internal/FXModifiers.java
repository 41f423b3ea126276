/*
 * Immutable holder of the four flags decoded from a native modifier mask. HeavyWeightWidget gets
 * one from FXUtil.getJavaModifiers and passes the flags to the JavaFX KeyEvent constructor, which
 * takes them in the order shift, control, alt, meta.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

/**
 * The modifier keys of a native event, as JavaFX events take them.
 */
public class FXModifiers {
    private final boolean controlDown;
    private final boolean metaDown;
    private final boolean shiftDown;
    private final boolean altDown;

    public FXModifiers(boolean controlDown, boolean metaDown, boolean shiftDown, boolean altDown) {
        this.controlDown = controlDown;
        this.metaDown = metaDown;
        this.shiftDown = shiftDown;
        this.altDown = altDown;
    }

    public boolean isControlDown() {
        return controlDown;
    }

    public boolean isMetaDown() {
        return metaDown;
    }

    public boolean isShiftDown() {
        return shiftDown;
    }

    public boolean isAltDown() {
        return altDown;
    }
}

package com.teamdev.jxbrowser.chromium.javafx.internal;

/**
 * Integer codes 500–506 follow the java.awt.event.MouseEvent id numbering.
 */
public enum MouseEventType {
    MOUSE_CLICKED(500),
    MOUSE_PRESSED(501),
    MOUSE_RELEASED(502),
    MOUSE_MOVED(503),
    MOUSE_ENTERED(504),
    MOUSE_EXITED(505),
    MOUSE_DRAGGED(506);

    private final int value;

    private MouseEventType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}

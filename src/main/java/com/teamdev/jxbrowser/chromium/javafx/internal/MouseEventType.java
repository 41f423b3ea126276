/*
 * Pairs each mouse event kind with the matching java.awt.event.MouseEvent id constant, so getValue
 * yields the AWT integer id for that kind of event.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import java.awt.event.MouseEvent;

public enum MouseEventType {
    MOUSE_CLICKED(MouseEvent.MOUSE_CLICKED),
    MOUSE_PRESSED(MouseEvent.MOUSE_PRESSED),
    MOUSE_RELEASED(MouseEvent.MOUSE_RELEASED),
    MOUSE_MOVED(MouseEvent.MOUSE_MOVED),
    MOUSE_ENTERED(MouseEvent.MOUSE_ENTERED),
    MOUSE_EXITED(MouseEvent.MOUSE_EXITED),
    MOUSE_DRAGGED(MouseEvent.MOUSE_DRAGGED);

    private final int value;

    private MouseEventType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}

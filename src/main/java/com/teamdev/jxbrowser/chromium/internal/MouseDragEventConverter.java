package com.teamdev.jxbrowser.chromium.internal;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns consecutive drag events into wheel events, so a touch drag scrolls the page: the content
 * follows the pointer, one unit per pixel, and a horizontal move is sent as a wheel event with
 * Shift down.
 */
public class MouseDragEventConverter {
    /**
     * null until the first event after construction or after reset().
     */
    private Point lastPoint;

    /**
     * The first event after a reset only records its point and gives no wheel events.
     */
    public List<MouseWheelEvent> getMouseWheelEvents(MouseEvent event) {
        List<MouseWheelEvent> events = new ArrayList<MouseWheelEvent>();
        Point point = event.getPoint();
        if (lastPoint != null) {
            int deltaX = point.x - lastPoint.x;
            int deltaY = point.y - lastPoint.y;
            // Vertical comes first, then horizontal. A diagonal move of (3, 5) gives two events:
            // rotation -5, then rotation -3 with Shift down.
            if (deltaY != 0) {
                events.add(createWheelEvent(event, event.getModifiersEx(), deltaY));
            }
            if (deltaX != 0) {
                events.add(createWheelEvent(event, event.getModifiersEx() | InputEvent.SHIFT_DOWN_MASK,
                                            deltaX));
            }
        }
        // Recorded even when no event was made, so the next delta is measured from this point.
        lastPoint = point;
        return events;
    }

    /**
     * Call this at the end of each drag so the next drag does not scroll by the gap between the
     * two.
     */
    public void reset() {
        lastPoint = null;
    }

    /**
     * A wheel rotation toward the user scrolls down, so moving the pointer down by delta pixels
     * rotates the wheel by -delta.
     */
    private static MouseWheelEvent createWheelEvent(MouseEvent event, int modifiers, int delta) {
        return new MouseWheelEvent(event.getComponent(), MouseEvent.MOUSE_WHEEL, event.getWhen(),
                                   modifiers, event.getX(), event.getY(), 0, false,
                                   MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -delta);
    }
}

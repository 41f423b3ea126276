/*
 * Feeds synthetic MOUSE_DRAGGED events to MouseDragEventConverter and checks the wheel events it
 * builds from the distance between consecutive drags.
 */
package com.teamdev.jxbrowser.chromium.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A touch drag scrolls the page with the finger, one unit per pixel.
 */
class MouseDragEventConverterTest {
    private final Canvas source = new Canvas();

    /**
     * Button 1 is held, the time is 0, there are no clicks and the event is not a popup trigger.
     */
    private MouseEvent drag(int x, int y) {
        return new MouseEvent(source, MouseEvent.MOUSE_DRAGGED, 0L, MouseEvent.BUTTON1_DOWN_MASK, x, y, 0, false);
    }

    @Test
    void dragsBecomeWheelEvents() {
        MouseDragEventConverter converter = new MouseDragEventConverter();
        // The first drag only sets the start point, so no wheel event comes out.
        assertTrue(converter.getMouseWheelEvents(drag(10, 10)).isEmpty());

        List<MouseWheelEvent> down = converter.getMouseWheelEvents(drag(10, 25));
        assertEquals(1, down.size());
        // From (10,10) to (10,25) the finger moves down 15 pixels, giving -15 units.
        assertEquals(-15, down.get(0).getUnitsToScroll());
        assertFalse(down.get(0).isShiftDown());

        List<MouseWheelEvent> left = converter.getMouseWheelEvents(drag(4, 25));
        assertEquals(1, left.size());
        // The distance is measured from the previous drag at (10,25), not the first one: 6 pixels
        // left gives 6 units, and shift marks the scroll as horizontal.
        assertEquals(6, left.get(0).getUnitsToScroll());
        assertTrue(left.get(0).isShiftDown());

        converter.reset();
        // reset drops the remembered point, so the next drag starts over and yields nothing.
        assertTrue(converter.getMouseWheelEvents(drag(50, 50)).isEmpty());
    }
}

/*
 * Turns mouse input given as integer type and button codes into AWT MouseEvent objects for a
 * component. Two EnumMaps translate the codes into AWT event ids and button constants. produce()
 * returns one event, or two when a release directly follows a press, and remembers the last event
 * id it produced to decide that.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.internal.MouseEventType;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class MouseEventsProducer {
    private final Map<WebButton, Integer> buttonCodes = new EnumMap<WebButton, Integer>(
            WebButton.class);
    /**
     * CONTEXT_MENU maps to the release id too, so it follows the same release and click logic.
     */
    private final Map<MouseEventType, Integer> eventCodes;
    /**
     * AWT id of the last event produced; it starts at 0, which matches none of the mapped ids, and
     * holds MOUSE_CLICKED after a release that produced a click.
     */
    private int lastType;

    public MouseEventsProducer() {
        // use java.awt.event.MouseEvent consts for mapping
        buttonCodes.put(WebButton.ButtonNone, MouseEvent.NOBUTTON);
        buttonCodes.put(WebButton.ButtonLeft, MouseEvent.BUTTON1);
        buttonCodes.put(WebButton.ButtonMiddle, MouseEvent.BUTTON2);
        buttonCodes.put(WebButton.ButtonRight, MouseEvent.BUTTON3);

        eventCodes = new EnumMap<MouseEventType, Integer>(MouseEventType.class);
        eventCodes.put(MouseEventType.PRESS, MouseEvent.MOUSE_PRESSED);
        eventCodes.put(MouseEventType.RELEASE, MouseEvent.MOUSE_RELEASED);
        eventCodes.put(MouseEventType.CONTEXT_MENU, MouseEvent.MOUSE_RELEASED);
        eventCodes.put(MouseEventType.MOVE, MouseEvent.MOUSE_MOVED);
        eventCodes.put(MouseEventType.WHEEL, MouseEvent.MOUSE_WHEEL);
        eventCodes.put(MouseEventType.ENTER, MouseEvent.MOUSE_ENTERED);
        eventCodes.put(MouseEventType.EXIT, MouseEvent.MOUSE_EXITED);
    }

    public List<MouseEvent> produce(Component component, int type, int x, int y,
                                    int button, int modifiers) {
        Integer eventType = eventCodes.get(MouseEventType.from(type)),
                awtButton = buttonCodes.get(WebButton.from(button));
        List<MouseEvent> result = new ArrayList<MouseEvent>();
        // Wheel events use unit scrolling with scroll amount 1 and wheel rotation 0, and carry no
        // button.
        if (eventType == MouseEvent.MOUSE_WHEEL) {
            result.add(new MouseWheelEvent(component,
                    eventType,
                    System.currentTimeMillis(),
                    0, x, y, modifiers,
                    false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL,
                    1, 0));
        } else {
            boolean isReleased = eventType == MouseEvent.MOUSE_RELEASED,
                    wasPressed = lastType == MouseEvent.MOUSE_PRESSED;
            // Example: PRESS then RELEASE gives [MOUSE_RELEASED, MOUSE_CLICKED]; PRESS, MOVE,
            // RELEASE gives only MOUSE_RELEASED, because lastType is then MOUSE_MOVED.
            if (isReleased && wasPressed) {
                // a release right after a press also produces a click
                result.add(new MouseEvent(component,
                        eventType,
                        System.currentTimeMillis(),
                        0, x, y, 0, 0, modifiers,
                        false,
                        awtButton));
                eventType = MouseEvent.MOUSE_CLICKED;
            }
            result.add(new MouseEvent(component,
                    eventType,
                    System.currentTimeMillis(),
                    0, x, y, 0, 0, modifiers,
                    false,
                    awtButton));
        }
        // After a click this stores MOUSE_CLICKED, so a further release right away produces no
        // second click.
        lastType = eventType;
        return result;
    }
}

/*
 * Builds JavaFX mouse and scroll events from plain integer codes. The constructor fills two
 * EnumMaps, one translating WebButton values into JavaFX buttons and one translating internal
 * mouse event types into JavaFX event types. produceMouseEvent decodes its int arguments through
 * these maps. Screen coordinates copy the local ones, every modifier and button-down flag is
 * false, and scroll events carry zero deltas. The produced events therefore convey only kind,
 * position, button and click count.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.teamdev.jxbrowser.chromium.swing.internal.WebButton;

import java.util.EnumMap;
import java.util.Map;

import javafx.event.EventType;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

public class MouseEventsProducer {

    /**
     * Covers all four buttons: none, left, middle and right.
     */
    private final Map<WebButton, MouseButton> buttonMap = new EnumMap<WebButton, MouseButton>(WebButton.class);
    /**
     * Holds six internal types. A type missing from this map makes get return null.
     */
    private final Map<com.teamdev.jxbrowser.chromium.internal.MouseEventType, EventType<? extends MouseEvent>>
            eventTypeMap;

    public MouseEventsProducer() {
        buttonMap.put(WebButton.ButtonNone, MouseButton.NONE);
        buttonMap.put(WebButton.ButtonLeft, MouseButton.PRIMARY);
        buttonMap.put(WebButton.ButtonMiddle, MouseButton.MIDDLE);
        buttonMap.put(WebButton.ButtonRight, MouseButton.SECONDARY);

        eventTypeMap = new EnumMap<com.teamdev.jxbrowser.chromium.internal.MouseEventType, EventType<? extends
                MouseEvent>>(com.teamdev.jxbrowser.chromium.internal.MouseEventType.class);
        eventTypeMap.put(com.teamdev.jxbrowser.chromium.internal.MouseEventType.PRESS, MouseEvent.MOUSE_PRESSED);
        eventTypeMap.put(com.teamdev.jxbrowser.chromium.internal.MouseEventType.RELEASE, MouseEvent.MOUSE_RELEASED);
        // A context-menu request is delivered as an ordinary mouse release, so listeners cannot
        // tell it apart from a RELEASE by event type.
        eventTypeMap.put(com.teamdev.jxbrowser.chromium.internal.MouseEventType.CONTEXT_MENU, MouseEvent
                .MOUSE_RELEASED);
        eventTypeMap.put(com.teamdev.jxbrowser.chromium.internal.MouseEventType.MOVE, MouseEvent.MOUSE_MOVED);
        eventTypeMap.put(com.teamdev.jxbrowser.chromium.internal.MouseEventType.ENTER, MouseEvent.MOUSE_ENTERED);
        eventTypeMap.put(com.teamdev.jxbrowser.chromium.internal.MouseEventType.EXIT, MouseEvent.MOUSE_EXITED);
    }

    public MouseEvent produceMouseEvent(int type, int x, int y, int buttonType, int numClicks) {
        // The int is first decoded by from and then looked up. An internal type without an entry
        // here leaves eventType null. The raw EventType is used to hold the wildcard-typed map
        // value.
        EventType eventType = eventTypeMap.get(com.teamdev.jxbrowser.chromium.internal.MouseEventType.from(type));
        // A decoded button with no entry in buttonMap leaves button null.
        MouseButton button = buttonMap.get(WebButton.from(buttonType));

        // Because screenX and screenY are copies of x and y, no window or screen offset is
        // applied. The primary, middle and secondary button-down flags stay false even when the
        // event describes a press or drag.
        return new MouseEvent(
                eventType,                      // eventType
                x,                              // x
                y,                              // y
                x,                              // screenX
                y,                              // screenY
                button,                         // button
                numClicks,                      // clickCount
                false,                          // shiftDown
                false,                          // controlDown
                false,                          // altDown
                false,                          // metaDown
                false,                          // primaryButtonDown
                false,                          // middleButtonDown
                false,                          // secondaryButtonDown
                false,                          // synthesized
                false,                          // popupTrigger
                false,                          // stillSincePress
                null);                          // pickResult
    }

    /**
     * Produces a SCROLL event at the given point with every delta, multiplier and text amount zero
     * and no touches, so it reports where a scroll happened but not how far.
     */
    public ScrollEvent produceScrollEvent(int x, int y) {
        return new ScrollEvent(
                ScrollEvent.SCROLL,             // eventType
                x,                              // x
                y,                              // y
                x,                              // screenX
                y,                              // screenY
                false,                          // shiftDown
                false,                          // controlDown
                false,                          // altDown
                false,                          // metaDown
                false,                          // direct
                false,                          // inertia
                0,                              // deltaX
                0,                              // deltaY
                0,                              // totalDeltaX
                0,                              // totalDeltaY
                0,                              // multiplierX
                0,                              // multiplierY
                ScrollEvent.HorizontalTextScrollUnits.NONE, // textDeltaXUnits
                0,                              // textDeltaX
                ScrollEvent.VerticalTextScrollUnits.NONE,   // textDeltaYUnits
                0,                              // textDeltaY
                0,                              // touchCount
                null );                         // pickResult
    }
}

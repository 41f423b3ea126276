package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.teamdev.jxbrowser.chromium.internal.NativeModifiers;

import java.util.HashMap;
import java.util.Map;

import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.stage.Window;

/**
 * Static helpers that translate JavaFX input events into the native event type and modifier bit
 * fields, and back.
 */
public class FXUtil {
    /**
     * Filled once in a static block and never changed afterwards, so lookups need no locking.
     */
    private static final Map<EventType<MouseEvent>, MouseEventType> mouseEventTypes =
            new HashMap<EventType<MouseEvent>, MouseEventType>();
    private static final Map<EventType<KeyEvent>, KeyEventType> keyEventTypes =
            new HashMap<EventType<KeyEvent>, KeyEventType>();

    static {
        // Only these seven JavaFX mouse types map to a native type; any other type, such as
        // drag-detected, gives 0.
        mouseEventTypes.put(MouseEvent.MOUSE_CLICKED, MouseEventType.MOUSE_CLICKED);
        mouseEventTypes.put(MouseEvent.MOUSE_PRESSED, MouseEventType.MOUSE_PRESSED);
        mouseEventTypes.put(MouseEvent.MOUSE_RELEASED, MouseEventType.MOUSE_RELEASED);
        mouseEventTypes.put(MouseEvent.MOUSE_MOVED, MouseEventType.MOUSE_MOVED);
        mouseEventTypes.put(MouseEvent.MOUSE_ENTERED, MouseEventType.MOUSE_ENTERED);
        mouseEventTypes.put(MouseEvent.MOUSE_EXITED, MouseEventType.MOUSE_EXITED);
        mouseEventTypes.put(MouseEvent.MOUSE_DRAGGED, MouseEventType.MOUSE_DRAGGED);
    }

    static {
        keyEventTypes.put(KeyEvent.KEY_PRESSED, KeyEventType.KEY_PRESSED);
        keyEventTypes.put(KeyEvent.KEY_RELEASED, KeyEventType.KEY_RELEASED);
        keyEventTypes.put(KeyEvent.KEY_TYPED, KeyEventType.KEY_TYPED);
    }

    /**
     * Returns the native event type value of the given mouse event.
     * @param event the mouse event.
     * @return the native event type value, or 0 if the event type is not supported.
     */
    public static int getNativeEventType(MouseEvent event) {
        // A lookup with an unmapped event type finds no entry and falls through to the 0 return.
        EventType<? extends MouseEvent> eventType = event.getEventType();
        final MouseEventType mouseEventType = mouseEventTypes.get(eventType);
        if (mouseEventType != null) {
            return mouseEventType.getValue();
        }
        return 0;
    }

    /**
     * Returns the native event type value of the given key event.
     * @param event the key event.
     * @return the native event type value, or 0 if the event type is not supported.
     */
    public static int getNativeEventType(KeyEvent event) {
        EventType<? extends KeyEvent> eventType = event.getEventType();
        final KeyEventType keyEventType = keyEventTypes.get(eventType);
        if (keyEventType != null) {
            return keyEventType.getValue();
        }
        return 0;
    }

    /**
     * Reverse of getNativeEventType for key events, found by a linear scan over the three entries;
     * an id with no match throws rather than returning null.
     */
    public static EventType<KeyEvent> getJavaEventType(int id) {
        for (Map.Entry<EventType<KeyEvent>, KeyEventType> entry : keyEventTypes.entrySet()) {
            if (entry.getValue().getValue() == id) {
                return entry.getKey();
            }
        }
        throw new IllegalArgumentException("Unsupported event type: " + id);
    }

    /**
     * Returns the key event modifiers as a native modifiers bit field.
     *
     * @param event the key event.
     * @return the key event modifiers as a native modifiers bit field.
     */
    public static int getModifiers(KeyEvent event) {
        // Each pressed key ORs in its own mask, so Shift plus Ctrl gives 64 | 128 = 192.
        int modifiers = 0;

        if (event.isShiftDown()) {
            modifiers |= KeyModifiers.SHIFT_DOWN_MASK.getValue();
        }

        if (event.isControlDown()) {
            modifiers |= KeyModifiers.CTRL_DOWN_MASK.getValue();
        }
        if (event.isAltDown()) {
            modifiers |= KeyModifiers.ALT_DOWN_MASK.getValue();
        }
        if (event.isMetaDown()) {
            modifiers |= KeyModifiers.META_DOWN_MASK.getValue();
        }
        return modifiers;
    }

    /**
     * Returns the scroll event modifiers as a native modifiers bit field.
     *
     * @param event the scroll event.
     * @return the scroll event modifiers as a native modifiers bit field.
     */
    public static int getModifiers(ScrollEvent event) {
        int modifiers = 0;

        if (event.isShiftDown()) {
            modifiers |= KeyModifiers.SHIFT_DOWN_MASK.getValue();
        }

        if (event.isControlDown()) {
            modifiers |= KeyModifiers.CTRL_DOWN_MASK.getValue();
        }
        if (event.isAltDown()) {
            modifiers |= KeyModifiers.ALT_DOWN_MASK.getValue();
        }
        if (event.isMetaDown()) {
            modifiers |= KeyModifiers.META_DOWN_MASK.getValue();
        }
        return modifiers;
    }

    /**
     * Returns the mouse event modifiers, including pressed mouse buttons,
     * as a native modifiers bit field.
     *
     * @param event the mouse event.
     * @return the mouse event modifiers as a native modifiers bit field.
     */
    public static int getNativeModifiers(MouseEvent event) {
        int modifiers = 0;

        if (event.isShiftDown()) {
            modifiers |= KeyModifiers.SHIFT_DOWN_MASK.getValue();
        }
        if (event.isControlDown()) {
            modifiers |= KeyModifiers.CTRL_DOWN_MASK.getValue();
        }
        if (event.isAltDown()) {
            modifiers |= KeyModifiers.ALT_DOWN_MASK.getValue();
        }
        if (event.isMetaDown()) {
            modifiers |= KeyModifiers.META_DOWN_MASK.getValue();
        }
        // The primary button maps to the left mask, whatever button order the platform uses.
        if (event.isPrimaryButtonDown()) {
            modifiers |= KeyModifiers.LEFT_BUTTON_MASK.getValue();
        }
        if (event.isMiddleButtonDown()) {
            modifiers |= KeyModifiers.MIDDLE_BUTTON_MASK.getValue();
        }
        if (event.isSecondaryButtonDown()) {
            modifiers |= KeyModifiers.RIGHT_BUTTON_MASK.getValue();
        }
        return modifiers;
    }

    /**
     * Converts native modifiers to the Java modifiers.
     * @param modifiers the native modifiers bit field.
     * @return the Java modifiers.
     */
    public static FXModifiers getJavaModifiers(int modifiers) {
        // Only Ctrl, Meta, Shift and Alt are carried over; button bits in the field are dropped.
        final NativeModifiers nativeModifiers = new NativeModifiers(modifiers);

        boolean ctrlDown = nativeModifiers.isControlDown();
        boolean metaDown = nativeModifiers.isMetaDown();
        boolean shiftDown = nativeModifiers.isShiftDown();
        boolean altDown = nativeModifiers.isAltDown();

        return new FXModifiers(ctrlDown, metaDown, shiftDown, altDown);
    }

    /**
     * Returns null when the node is null, has no scene yet, or its scene has no window.
     */
    public static Window getWindowForNode(Node node) {
        Scene scene;
        return node != null && (scene = node.getScene()) != null ? scene.getWindow() : null;
    }

}

package com.teamdev.jxbrowser.chromium.events;

/**
 * The kind of a gesture. The message gives it as an ordinal, so the order follows Chromium's
 * gesture event types.
 */
public enum GestureType {
    /**
     * Received ordinals map to these constants by position, so inserting or reordering constants
     * changes every later mapping.
     */
    SCROLL_BEGIN,
    SCROLL_END,
    SCROLL_UPDATE,
    FLING_START,
    FLING_CANCEL,
    PINCH_BEGIN,
    PINCH_END,
    PINCH_UPDATE,
    TAP_DOWN,
    SHOW_PRESS,
    TAP,
    TAP_CANCEL,
    LONG_PRESS,
    LONG_TAP,
    TWO_FINGER_TAP,
    TAP_UNCONFIRMED,
    DOUBLE_TAP
}

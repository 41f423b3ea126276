/*
 * Maps integer mouse button codes to constants, -1 for none through 2 for right; from returns the
 * matching constant, or null for any other code.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

public enum WebButton {
    ButtonNone(-1),
    ButtonLeft(0),
    ButtonMiddle(1),
    ButtonRight(2);

    private final int code;
    WebButton(int code) {
        this.code = code;
    }

    public static WebButton from(int code){
        for (WebButton button : values()) {
            if (button.code == code) {
                return button;
            }
        }
        return null;
    }
}

package com.teamdev.jxbrowser.chromium.internal;

/**
 * JavaScript message types that can be shown by the browser.
 */
public enum JavaScriptMessageType {
    /**
     * Show an Alert dialog with OK button.
     */
    ALERT(0),

    /**
     * Show a Confirm dialog with OK and Cancel buttons.
     */
    CONFIRM(1),

    /**
     * Show a Prompt dialog with text entry box, OK and Cancel buttons.
     */
    PROMPT(2),

    /**
     * Show an Alert dialog indicating that user will leave page and
     * previously entered data may not be saved in this case.
     */
    BEFORE_UNLOAD(4);

    /**
     * Creates JavaScriptMessageType instance.
     *
     * @param value Enum value as an int.
     */
    private JavaScriptMessageType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Creates the {@link JavaScriptMessageType} by integer
     * constant defined in cpp impl.
     *
     * @param value The integer constant defined in cpp source code.
     * @return JavaScriptMessageType instance.
     */
    public static JavaScriptMessageType from(int value) {
        for (JavaScriptMessageType type : JavaScriptMessageType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // Unlike MouseEventType.from, an unknown code throws instead of returning null.
        throw new IllegalArgumentException("Unsupported JavaScript message type: " + value);
    }

    private final int value;
}

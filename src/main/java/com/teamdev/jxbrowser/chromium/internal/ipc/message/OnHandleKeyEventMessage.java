package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Message for notifying a routing delegate about key events.
 */
public class OnHandleKeyEventMessage extends DataMessage {

    @MessageField
    private int eventType;
    @MessageField
    private int nativeKeyCode;
    @MessageField
    private String text;
    @MessageField
    private int modifiers;
    /**
     * Set by the Java side to report whether the key event was consumed; it starts as false.
     */
    @MessageField
    private boolean handled;

    /**
     * Fields stay at their defaults until filled from the incoming data, so text may be null.
     */
    public OnHandleKeyEventMessage(int uid) {
        super(uid);
    }

    /**
     * @return event type expressed as integer constant from
     * {@link com.teamdev.jxbrowser.chromium.internal.ipc.IPCConstants.KeyEventTypes key event types set}.
     */
    public int getEventType() {
        return eventType;
    }

    /**
     * Returns Windows key code that is dependant on the keyboard layout.
     *
     * @return Windows key code.
     */
    public int getNativeKeyCode() {
        return nativeKeyCode;
    }

    /**
     * @return unmodified char value AKA character symbol.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns a word composed of members of {@link com.teamdev.jxbrowser.chromium.internal.ipc.IPCConstants.Modifiers}
     * that represents key modifiers.
     *
     * @return key modifiers ({@code WebInputEvent::KeyModifiers} on native side).
     */
    public int getModifiers() {
        return modifiers;
    }


    public boolean isHandled() {
        return handled;
    }

    /**
     * Records whether the key event was consumed.
     */
    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("OnHandleKeyEventMessage{");
        sb.append("type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", eventType=").append(eventType);
        sb.append(", nativeKeyCode=").append(nativeKeyCode);
        sb.append(", text=").append(text);
        sb.append(", modifiers=").append(modifiers);
        sb.append(", handled=").append(handled);
        sb.append('}');
        return sb.toString();
    }
}

package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Message for notifying a routing delegate about key events.
 */
public class OnKeyEventMessage extends DataMessage {

    /**
     * Same fields as OnHandleKeyEventMessage but without the handled flag, so this message sends
     * data one way only.
     */
    @MessageField
    private int eventType;
    @MessageField
    private int nativeKeyCode;
    @MessageField
    private String text;
    @MessageField
    private int modifiers;

    /**
     * Fields stay at their defaults until filled from the incoming data.
     */
    public OnKeyEventMessage(int uid) {
        super(uid);
    }

    /**
     * Builds a message with every field set, in the same order as the field declarations.
     */
    public OnKeyEventMessage(int uid,
                             int eventType,
                             int nativeKeyCode,
                             String text,
                             int modifiers) {
        super(uid);
        this.eventType = eventType;
        this.nativeKeyCode = nativeKeyCode;
        this.text = text;
        this.modifiers = modifiers;
    }

    /**
     * @return event type expressed as integer constant from
     * {@link com.teamdev.jxbrowser.chromium.internal.ipc.IPCConstants.KeyEventTypes}.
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

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OnKeyEventMessage{");
        sb.append("type=").append(getType());
        // Note the spaces around "=" in the uid label, unlike the other labels.
        sb.append(", uid = ").append(getUID());
        sb.append(", eventType=").append(eventType);
        sb.append(", nativeKeyCode=").append(nativeKeyCode);
        sb.append(", text='").append(text).append('\'');
        sb.append(", modifiers=").append(modifiers);
        sb.append('}');
        return sb.toString();
    }
}

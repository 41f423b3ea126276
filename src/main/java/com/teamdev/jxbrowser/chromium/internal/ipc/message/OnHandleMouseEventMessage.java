package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Message for notifying a routing delegate about mouse events.
 */
public class OnHandleMouseEventMessage extends DataMessage {

    /**
     * The eventType, button and clickCount fields carry integer constants from IPCConstants, not
     * Java mouse event codes.
     */
    @MessageField
    private int eventType;
    @MessageField
    private int x;
    @MessageField
    private int y;
    @MessageField
    private int button;
    @MessageField
    private int clickCount;
    /**
     * Set by the Java side to report whether the mouse event was consumed; no getter reads it
     * here.
     */
    @MessageField
    private boolean handled;

    /**
     * Fields stay at their defaults until filled from the incoming data.
     */
    public OnHandleMouseEventMessage(int uid) {
        super(uid);
    }

    /**
     * @return event type expressed as integer constant from
     * {@link com.teamdev.jxbrowser.chromium.internal.ipc.IPCConstants.MouseEventTypes mouse events types set}.
     */
    public int getEventType() {
        return eventType;
    }

    /**
     * Returns the X coordinate of mouse pointer relative to a view.
     *
     * @return X coordinate of mouse pointer.
     */
    public int getX() {
        return x;
    }

    /**
     * Returns the Y coordinate of mouse pointer relative to a view.
     *
     * @return Y coordinate of mouse pointer.
     */
    public int getY() {
        return y;
    }

    /**
     * Returns the button that has been pressed expressed as integer constant from
     * {@link com.teamdev.jxbrowser.chromium.internal.ipc.IPCConstants.MouseButtons mouse buttons set}.
     *
     * @return pressed mouse button.
     */
    public int getButton() {
        return button;
    }

    /**
     * @return click count.
     */
    public int getClickCount() {
        return clickCount;
    }


    /**
     * Records whether the mouse event was consumed.
     */
    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OnHandleMouseEventMessage{");
        sb.append("type=").append(getType());
        sb.append(", uid = ").append(getUID());
        sb.append(", eventType=").append(eventType);
        sb.append(", x=").append(x);
        sb.append(", y=").append(y);
        sb.append(", button=").append(button);
        sb.append(", clickCount=").append(clickCount);
        sb.append(", handled=").append(handled);
        sb.append('}');
        return sb.toString();
    }
}

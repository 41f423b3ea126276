package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Message for notifying a client about gesture events.
 */
public class OnHandleGestureEventMessage extends DataMessage {

    /**
     * x and y are relative to the view, while globalX and globalY are relative to the screen.
     */
    @MessageField
    private int x;
    @MessageField
    private int y;
    @MessageField
    private int globalX;
    @MessageField
    private int globalY;
    @MessageField
    private int modifiers;
    @MessageField
    private int gestureType;
    @MessageField
    private int sourceDevice;
    /**
     * Written by the Java side through setHandled to mark whether the gesture was consumed; no
     * getter reads it in this class.
     */
    @MessageField
    private boolean handled;

    /**
     * Only this uid constructor exists, so every field except handled is filled from the incoming
     * data.
     */
    public OnHandleGestureEventMessage(int uid) {
        super(uid);
    }


    /**
     * Returns the X coordinate of mouse pointer when gesture received relative to a view.
     *
     * @return X coordinate of mouse pointer.
     */
    public int getX() {
        return x;
    }

    /**
     * Returns the Y coordinate of mouse pointer when gesture received relative to a view.
     *
     * @return Y coordinate of mouse pointer.
     */
    public int getY() {
        return y;
    }

    /**
     * Returns the X coordinate of mouse pointer when gesture received relative to a screen.
     *
     * @return X coordinate of mouse pointer.
     */
    public int getGlobalX() {
        return globalX;
    }

    /**
     * Returns the Y coordinate of mouse pointer when gesture received relative to a screen.
     *
     * @return Y coordinate of mouse pointer.
     */
    public int getGlobalY() {
        return globalY;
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

    /**
     * Returns a gesture type expressed as integer constant from
     * {@link com.teamdev.jxbrowser.chromium.internal.ipc.IPCConstants.GestureTypes gesture type values}.
     *
     * @return gesture type.
     */
    public int getGestureType() {
        return gestureType;
    }

    /**
     * Returns source device id expressed as integer constant from
     * {@link com.teamdev.jxbrowser.chromium.internal.ipc.IPCConstants.SourceDeviceTypes source device type values}.
     *
     * @return source device id.
     */
    public int getSourceDevice() {
        return sourceDevice;
    }

    /**
     * Lets a Java handler record whether it consumed the gesture.
     */
    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OnHandleGestureEventMessage{");
        sb.append("type=").append(getType());
        sb.append(", uid = ").append(getUID());
        sb.append(", x=").append(x);
        sb.append(", y=").append(y);
        sb.append(", globalX=").append(globalX);
        sb.append(", globalY=").append(globalY);
        sb.append(", modifiers=").append(modifiers);
        sb.append(", gestureType=").append(gestureType);
        sb.append(", sourceDevice=").append(sourceDevice);
        sb.append(", handled=").append(handled);
        sb.append('}');
        return sb.toString();
    }
}

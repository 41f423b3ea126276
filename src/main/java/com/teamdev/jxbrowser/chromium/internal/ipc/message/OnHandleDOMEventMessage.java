/*
 * Carries one DOM event notification as a flat set of values: the event, node and listener
 * handles, the two targets, the event's type, phase and flags, mouse coordinates and button state,
 * key and character codes, and four modifier keys. The full constructor fills every field in one
 * call, and the class has getters only, so nothing in it changes a value afterwards. The uid-only
 * constructor leaves each field at its Java default (0, false or null). A receiver uses
 * isMouseEvent and isKeyboardEvent to decide which group of values to read. toString prints all of
 * them together with the inherited type and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is sent from the renderer process when {@code handleDOMEvent}
 * method is invoked on some registered {@link DOMEventListener} instance.
 */
public class OnHandleDOMEventMessage extends DataMessage {

    /**
     * The event, node and listener handles are held as long values, while the target and current
     * target below are strings.
     */
    @MessageField
    private long eventPtr;
    @MessageField
    private long nodePtr;
    @MessageField
    private String targetPtr;
    @MessageField
    private String currentTargetPtr;
    @MessageField
    private long listenerPtr;
    @MessageField
    private String eventType;
    /**
     * The phase is the raw int as sent; nothing here maps it to named constants or checks its
     * range.
     */
    @MessageField
    private int eventPhase;
    @MessageField
    private boolean bubbles;
    @MessageField
    private boolean cancelable;
    /**
     * The two kind flags are stored independently. When both are true or both are false, the mouse
     * and key fields still hold whatever values the sender passed.
     */
    @MessageField
    private boolean isMouseEvent;
    @MessageField
    private boolean isKeyboardEvent;
    /**
     * Client and screen coordinates are passed as separate pairs and never converted into each
     * other here, so a reader needing both must take them as sent.
     */
    @MessageField
    private int clientX;
    @MessageField
    private int clientY;
    @MessageField
    private int screenX;
    @MessageField
    private int screenY;
    @MessageField
    private int button;
    /**
     * The pressed state is kept apart from the button id, so a button number can arrive with
     * isButtonDown false.
     */
    @MessageField
    private boolean isButtonDown;
    @MessageField
    private int keyCode;
    @MessageField
    private int charCode;
    /**
     * keyIdentifier may be null; toString wraps it in single quotes, so a missing value prints as
     * 'null'.
     */
    @MessageField
    private String keyIdentifier;
    /**
     * Each modifier key is its own boolean rather than bits packed into one int word.
     */
    @MessageField
    private boolean altKey;
    @MessageField
    private boolean ctrlKey;
    @MessageField
    private boolean shiftKey;
    @MessageField
    private boolean metaKey;

    /**
     * A message built here holds only default values (0, false, null), because the class offers no
     * setter to fill them later.
     */
    public OnHandleDOMEventMessage(int uid) {
        super(uid);
    }

    /**
     * Every argument is positional, and many neighbours share a type, for example clientX,
     * clientY, screenX and screenY. Swapping two of them still compiles and silently stores the
     * wrong value, so the call must follow this exact order.
     */
    public OnHandleDOMEventMessage(int uid,
                                   long eventPtr,
                                   long nodePtr,
                                   String targetPtr,
                                   String currentTargetPtr,
                                   long listenerPtr,
                                   String eventType,
                                   int eventPhase,
                                   boolean bubbles,
                                   boolean cancelable,
                                   boolean isMouseEvent,
                                   boolean isKeyboardEvent,
                                   int clientX,
                                   int clientY,
                                   int screenX,
                                   int screenY,
                                   int button,
                                   boolean isButtonDown,
                                   int keyCode,
                                   int charCode,
                                   String keyIdentifier,
                                   boolean altKey,
                                   boolean ctrlKey,
                                   boolean shiftKey,
                                   boolean metaKey) {
        // Java requires the superclass constructor first; it stores the uid that getUID later
        // reports.
        super(uid);
        this.eventPtr = eventPtr;
        this.nodePtr = nodePtr;
        this.targetPtr = targetPtr;
        this.currentTargetPtr = currentTargetPtr;
        this.listenerPtr = listenerPtr;
        this.eventType = eventType;
        this.eventPhase = eventPhase;
        this.bubbles = bubbles;
        this.cancelable = cancelable;
        this.isMouseEvent = isMouseEvent;
        this.isKeyboardEvent = isKeyboardEvent;
        this.clientX = clientX;
        this.clientY = clientY;
        this.screenX = screenX;
        this.screenY = screenY;
        this.button = button;
        this.isButtonDown = isButtonDown;
        this.keyCode = keyCode;
        this.charCode = charCode;
        this.keyIdentifier = keyIdentifier;
        this.altKey = altKey;
        this.ctrlKey = ctrlKey;
        this.shiftKey = shiftKey;
        this.metaKey = metaKey;
    }

    /**
     * @return - {@link DOMEvent} instance ptr.
     */
    public long getEventPtr() {
        return eventPtr;
    }

    /**
     * @return - {@link DOMNode} instance ptr.
     */
    public long getNodePtr() {
        return nodePtr;
    }

    /**
     * @return - {@link DOMEventListener} instance ptr.
     */
    public long getListenerPtr() {
        return listenerPtr;
    }

    /**
     * @return - DOM event type.
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * @return - DOM event phase.
     */
    public int getEventPhase() {
        return eventPhase;
    }

    /**
     * @return - true if DOM event bubbles, false - otherwise.
     */
    public boolean isBubbles() {
        return bubbles;
    }

    /**
     * @return - true if DOM event can be cancelled, false - otherwise.
     */
    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * @return - true if the given instance ({@link #eventPtr})  actually contains
     * an data to which a {@code DOMMouseEvent} instance matches (see DOM EvenTarget interface).
     */
    public boolean isMouseEvent() {
        return isMouseEvent;
    }

    /**
     * @return - true if the given instance ({@link #eventPtr})  actually contains
     * an data to which a {@code DOMKeyboardEvent} instance matches (see DOM EvenTarget interface).
     */
    public boolean isKeyboardEvent() {
        return isKeyboardEvent;
    }

    /**
     * @return - Mouse position relative to the DOM page area.
     */
    public int getClientX() {
        return clientX;
    }

    /**
     * Pairs with getClientX and is read in the same frame of reference.
     */
    public int getClientY() {
        return clientY;
    }

    /**
     * @return - Global screen mouse position.
     */
    public int getScreenX() {
        return screenX;
    }

    /**
     * Pairs with getScreenX and is read in the same frame of reference.
     */
    public int getScreenY() {
        return screenY;
    }

    /**
     * @return - mouse button ID.
     */
    public int getButton() {
        return button;
    }

    /**
     * @return - true is mouse button is down, false - otherwise.
     */
    public boolean isButtonDown() {
        return isButtonDown;
    }

    /**
     * Returns the string exactly as passed to the constructor, possibly null.
     */
    public String getTargetPtr() {
        return targetPtr;
    }

    public String getCurrentTargetPtr() {
        return currentTargetPtr;
    }

    /**
     * keyCode and charCode are separate ints; neither is derived from the other here.
     */
    public int getKeyCode() {
        return keyCode;
    }

    public int getCharCode() {
        return charCode;
    }

    public String getKeyIdentifier() {
        return keyIdentifier;
    }

    public boolean isAltKey() {
        return altKey;
    }

    public boolean isCtrlKey() {
        return ctrlKey;
    }

    public boolean isShiftKey() {
        return shiftKey;
    }

    public boolean isMetaKey() {
        return metaKey;
    }

    /**
     * The inherited type and uid come first, then every field in declaration order. Only eventType
     * and keyIdentifier are single-quoted.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OnHandleDOMEventMessage{");
        sb.append("type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", eventPtr=").append(eventPtr);
        sb.append(", nodePtr=").append(nodePtr);
        sb.append(", targetPtr=").append(targetPtr);
        sb.append(", currentTargetPtr=").append(currentTargetPtr);
        sb.append(", listenerPtr=").append(listenerPtr);
        sb.append(", eventType='").append(eventType).append('\'');
        sb.append(", eventPhase=").append(eventPhase);
        sb.append(", bubbles=").append(bubbles);
        sb.append(", cancelable=").append(cancelable);
        sb.append(", isMouseEvent=").append(isMouseEvent);
        sb.append(", isKeyboardEvent=").append(isKeyboardEvent);
        sb.append(", clientX=").append(clientX);
        sb.append(", clientY=").append(clientY);
        sb.append(", screenX=").append(screenX);
        sb.append(", screenY=").append(screenY);
        sb.append(", button=").append(button);
        sb.append(", isButtonDown=").append(isButtonDown);
        sb.append(", keyCode=").append(keyCode);
        sb.append(", charCode=").append(charCode);
        sb.append(", keyIdentifier='").append(keyIdentifier).append('\'');
        sb.append(", altKey=").append(altKey);
        sb.append(", ctrlKey=").append(ctrlKey);
        sb.append(", shiftKey=").append(shiftKey);
        sb.append(", metaKey=").append(metaKey);
        sb.append('}');
        return sb.toString();
    }
}

package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Ends the drag that Chromium started, at the given client and screen point with the given
 * WebDragOperation code. The uid-only constructor leaves them all 0.
 */
public class DragEndedMessage extends DataMessage {

    /**
     * Five ints in this order make 20 data bytes. Reordering them changes what the other side
     * reads.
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
    private int operation;

    /**
     * Used by MessageFactory; all five values stay 0 until deserialize fills them.
     */
    public DragEndedMessage(int uid) {
        super(uid);
    }

    public DragEndedMessage(int uid, int clientX, int clientY, int screenX, int screenY,
                            int operation) {
        super(uid);
        this.clientX = clientX;
        this.clientY = clientY;
        this.screenX = screenX;
        this.screenY = screenY;
        this.operation = operation;
    }

    @Override
    public String toString() {
        return "DragEndedMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", clientX=" + clientX +
                ", clientY=" + clientY +
                ", screenX=" + screenX +
                ", screenY=" + screenY +
                ", operation=" + operation +
                '}';
    }
}

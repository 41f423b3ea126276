/*
 * Carries a colour dialog request. dialogId tells which dialog it concerns, and the four int
 * components give the colour the dialog opens with. Every field has a getter, so the receiving
 * side can read the request once deserialize has filled it.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for a colour; the dialog's initial colour travels as its four components.
 */
public class OnShowColorDialogMessage extends DataMessage {

    /**
     * Tells which dialog this request is about.
     */
    @MessageField
    private int dialogId;
    @MessageField
    private int red;
    @MessageField
    private int green;
    @MessageField
    private int blue;
    @MessageField
    private int alpha;

    /**
     * MessageFactory creates this empty form first; the id and all four components read 0 until
     * deserialize fills them.
     */
    public OnShowColorDialogMessage(int uid) {
        super(uid);
    }

    public OnShowColorDialogMessage(int uid, int dialogId, int red, int green, int blue,
                                    int alpha) {
        super(uid);
        this.dialogId = dialogId;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public int getDialogId() {
        return dialogId;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int getAlpha() {
        return alpha;
    }

    @Override
    public String toString() {
        return "OnShowColorDialogMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", dialogId=" + dialogId +
                ", red=" + red +
                ", green=" + green +
                ", blue=" + blue +
                ", alpha=" + alpha +
                '}';
    }
}

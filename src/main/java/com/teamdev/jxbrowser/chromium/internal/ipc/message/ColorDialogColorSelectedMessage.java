/*
 * Carries five int fields, the dialog id and the red, green, blue and alpha components, which
 * DataMessage writes after the header as 20 bytes of data.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Answers the colour dialog named by dialogId. The dialogId-only constructor leaves the colour
 * components at 0.
 */
public class ColorDialogColorSelectedMessage extends DataMessage {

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
     * Leaves all five fields at 0 until deserialize fills them from a received buffer.
     */
    public ColorDialogColorSelectedMessage(int uid) {
        super(uid);
    }

    public ColorDialogColorSelectedMessage(int uid, int dialogId) {
        super(uid);
        this.dialogId = dialogId;
    }

    /**
     * Stores the components as given; nothing limits them to a range such as 0 to 255, so a caller
     * must pass values the receiver accepts.
     */
    public ColorDialogColorSelectedMessage(int uid, int dialogId, int red, int green, int blue,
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
        // Prints every field, so a logged message shows the exact colour and dialog id sent.
        return "ColorDialogColorSelectedMessage{" +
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

/*
 * Carries the answer to a PDF print settings request as @MessageField values: a requestId, an
 * output path, a margin type with four custom margins, orientation and background flags, and a
 * cancel flag. The full constructor sets every field from its arguments. The uid-only one leaves
 * numbers at 0, booleans false and path null. Getters return each value unchanged, and toString
 * prints them all after the type and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class RequestPDFPrintSettingsReplyMessage extends DataMessage {
    @MessageField
    private int requestId;
    @MessageField
    private String path;
    /**
     * Kept as a raw int with no range check, and the four custom margins below are stored whatever
     * its value.
     */
    @MessageField
    private int marginType;
    @MessageField
    private int customMarginLeft;
    @MessageField
    private int customMarginRight;
    @MessageField
    private int customMarginTop;
    @MessageField
    private int customMarginBottom;
    @MessageField
    private boolean landscape;
    @MessageField
    private boolean printBackgrounds;
    /**
     * A true cancel travels with the other settings; this class does not clear or reset them.
     */
    @MessageField
    private boolean cancel;

    public RequestPDFPrintSettingsReplyMessage(int uid) {
        super(uid);
    }

    /**
     * Takes ten values after uid in the same order as the fields, so two same-typed arguments
     * given in swapped order, such as customMarginLeft and customMarginRight, are stored without
     * complaint.
     */
    public RequestPDFPrintSettingsReplyMessage(int uid, int requestId, String path, int marginType, int customMarginLeft, int customMarginRight, int customMarginTop, int customMarginBottom, boolean landscape, boolean printBackgrounds, boolean cancel) {
        super(uid);
        this.requestId = requestId;
        this.path = path;
        this.marginType = marginType;
        this.customMarginLeft = customMarginLeft;
        this.customMarginRight = customMarginRight;
        this.customMarginTop = customMarginTop;
        this.customMarginBottom = customMarginBottom;
        this.landscape = landscape;
        this.printBackgrounds = printBackgrounds;
        this.cancel = cancel;
    }

    public int getRequestId() {
        return this.requestId;
    }

    public String getPath() {
        return this.path;
    }

    public int getMarginType() {
        return this.marginType;
    }

    public int getCustomMarginLeft() {
        return this.customMarginLeft;
    }

    public int getCustomMarginRight() {
        return this.customMarginRight;
    }

    public int getCustomMarginTop() {
        return this.customMarginTop;
    }

    public int getCustomMarginBottom() {
        return this.customMarginBottom;
    }

    public boolean isLandscape() {
        return this.landscape;
    }

    public boolean isPrintBackgrounds() {
        return this.printBackgrounds;
    }

    public boolean isCancel() {
        return this.cancel;
    }

    /**
     * Wraps path in single quotes; numbers and flags print bare.
     */
    public String toString() {
        return "RequestPDFPrintSettingsReplyMessage{type=" + getType() + ", uid=" + getUID() + ", requestId=" + this.requestId + ", path='" + this.path + "'" + ", marginType=" + this.marginType + ", customMarginLeft=" + this.customMarginLeft + ", customMarginRight=" + this.customMarginRight + ", customMarginTop=" + this.customMarginTop + ", customMarginBottom=" + this.customMarginBottom + ", landscape=" + this.landscape + ", printBackgrounds=" + this.printBackgrounds + ", cancel=" + this.cancel + '}';
    }
}

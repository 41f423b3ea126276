/*
 * Holds the settings sent with a PDF print request: an int request id, an output path, a margin
 * type, four custom margins and two flags. The full constructor sets the values and the getters
 * only read them, since no setter exists. toString lists them all after the inherited type and
 * uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnRequestPDFPrintSettingsMessage extends DataMessage {

    /**
     * This id is an int, while the request messages here that carry a browser context id use a
     * long request id.
     */
    @MessageField
    private int requestId;
    @MessageField
    private String path;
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
     * With only the uid, requestId, marginType and the margins stay 0, path stays null and both
     * flags stay false.
     */
    public OnRequestPDFPrintSettingsMessage(int uid) {
        super(uid);
    }

    /**
     * All four margins are plain int parameters in left, right, top, bottom order. Two swapped
     * margin arguments still compile and silently land in the wrong fields.
     */
    public OnRequestPDFPrintSettingsMessage(int uid, int requestId, String path,
                                            int marginType, int customMarginLeft,
                                            int customMarginRight, int customMarginTop,
                                            int customMarginBottom, boolean landscape,
                                            boolean printBackgrounds) {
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
    }

    public int getRequestId() {
        return requestId;
    }

    public String getPath() {
        return path;
    }

    public int getMarginType() {
        return marginType;
    }

    public int getCustomMarginLeft() {
        return customMarginLeft;
    }

    public int getCustomMarginRight() {
        return customMarginRight;
    }

    public int getCustomMarginTop() {
        return customMarginTop;
    }

    public int getCustomMarginBottom() {
        return customMarginBottom;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public boolean isPrintBackgrounds() {
        return printBackgrounds;
    }

    @Override
    public String toString() {
        // Only path is wrapped in single quotes, so a null path prints as path='null'.
        return "OnRequestPDFPrintSettingsMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", requestId=" + requestId +
                ", path='" + path + '\'' +
                ", marginType=" + marginType +
                ", customMarginLeft=" + customMarginLeft +
                ", customMarginRight=" + customMarginRight +
                ", customMarginTop=" + customMarginTop +
                ", customMarginBottom=" + customMarginBottom +
                ", landscape=" + landscape +
                ", printBackgrounds=" + printBackgrounds +
                '}';
    }
}

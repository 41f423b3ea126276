/*
 * Carries a full set of print settings for one request: a request id, a device name, a margin type
 * with six custom margins, layout and content flags, a copy count, color and duplex codes and a
 * page-range string. Every value comes in through the eighteen-argument constructor and leaves
 * through a getter. There is no setter, so the values are fixed once built. toString prints all of
 * them after the inherited type and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnRequestPrintSettingsMessage extends DataMessage {

    /**
     * This is an int, as in OnRequestPDFPrintSettingsMessage, while the request messages tied to a
     * browser context use a long request id.
     */
    @MessageField
    private int requestId;
    @MessageField
    private String deviceName;
    @MessageField
    private int marginType;
    /**
     * Header and footer margins appear only in this message; OnRequestPDFPrintSettingsMessage
     * carries just the four side margins.
     */
    @MessageField
    private int customMarginHeader;
    @MessageField
    private int customMarginFooter;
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
    @MessageField
    private boolean printSelectionOnly;
    /**
     * Stored as given; nothing here rejects 0 or a negative count.
     */
    @MessageField
    private int copies;
    /**
     * colorModel and duplexMode are int codes passed through unchanged; this class gives them no
     * meaning.
     */
    @MessageField
    private int colorModel;
    @MessageField
    private int duplexMode;
    @MessageField
    private boolean displayHeaderFooter;
    /**
     * Kept as one string that this class neither parses nor checks, so any format rule belongs to
     * whoever builds or reads the message.
     */
    @MessageField
    private String ranges;

    /**
     * Leaves copies and every other int at 0, both strings null and every flag false.
     */
    public OnRequestPrintSettingsMessage(int uid) {
        super(uid);
    }

    /**
     * Seventeen values follow uid, with many int and boolean parameters next to one another. The
     * compiler cannot catch two swapped arguments such as copies and colorModel, so keep call
     * sites in this exact parameter order.
     */
    public OnRequestPrintSettingsMessage(int uid, int requestId, String deviceName, int marginType,
                                         int customMarginHeader, int customMarginFooter,
                                         int customMarginLeft, int customMarginRight,
                                         int customMarginTop, int customMarginBottom,
                                         boolean landscape, boolean printBackgrounds,
                                         boolean printSelectionOnly, int copies,
                                         int colorModel, int duplexMode,
                                         boolean displayHeaderFooter, String ranges) {
        super(uid);
        this.requestId = requestId;
        this.deviceName = deviceName;
        this.marginType = marginType;
        this.customMarginHeader = customMarginHeader;
        this.customMarginFooter = customMarginFooter;
        this.customMarginLeft = customMarginLeft;
        this.customMarginRight = customMarginRight;
        this.customMarginTop = customMarginTop;
        this.customMarginBottom = customMarginBottom;
        this.landscape = landscape;
        this.printBackgrounds = printBackgrounds;
        this.printSelectionOnly = printSelectionOnly;
        this.copies = copies;
        this.colorModel = colorModel;
        this.duplexMode = duplexMode;
        this.displayHeaderFooter = displayHeaderFooter;
        this.ranges = ranges;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getMarginType() {
        return marginType;
    }

    public int getCustomMarginHeader() {
        return customMarginHeader;
    }

    public int getCustomMarginFooter() {
        return customMarginFooter;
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

    public boolean isPrintSelectionOnly() {
        return printSelectionOnly;
    }

    public int getCopies() {
        return copies;
    }

    public int getColorModel() {
        return colorModel;
    }

    public int getDuplexMode() {
        return duplexMode;
    }

    public boolean isDisplayHeaderFooter() {
        return displayHeaderFooter;
    }

    public String getRanges() {
        return ranges;
    }

    @Override
    public String toString() {
        // deviceName and ranges are wrapped in single quotes; the numeric codes print as bare
        // numbers.
        return "OnRequestPrintSettingsMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", requestId=" + requestId +
                ", deviceName='" + deviceName + '\'' +
                ", marginType=" + marginType +
                ", customMarginHeader=" + customMarginHeader +
                ", customMarginFooter=" + customMarginFooter +
                ", customMarginLeft=" + customMarginLeft +
                ", customMarginRight=" + customMarginRight +
                ", customMarginTop=" + customMarginTop +
                ", customMarginBottom=" + customMarginBottom +
                ", landscape=" + landscape +
                ", printBackgrounds=" + printBackgrounds +
                ", printSelectionOnly=" + printSelectionOnly +
                ", copies=" + copies +
                ", colorModel=" + colorModel +
                ", duplexMode=" + duplexMode +
                ", displayHeaderFooter=" + displayHeaderFooter +
                ", ranges='" + ranges + '\'' +
                '}';
    }
}

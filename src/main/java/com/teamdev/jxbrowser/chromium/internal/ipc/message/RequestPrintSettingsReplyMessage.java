/*
 * Carries the answer to a print settings request: a requestId, a device name, a margin type with
 * six custom margins, layout and content flags, copy count, color and duplex codes, page ranges as
 * text, paper size, and a PDF output choice with its file path, plus a cancel flag. Every value is
 * a @MessageField set once by the full constructor and read back through a getter with no
 * conversion or check. The uid-only constructor leaves ints at 0, booleans false and the three
 * strings null. toString lists the fields in declaration order and quotes the string ones.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class RequestPrintSettingsReplyMessage extends DataMessage {
    @MessageField
    private int requestId;
    @MessageField
    private String deviceName;
    /**
     * Raw int code; the six custom margins below are stored whatever its value, so how the two
     * relate is left to whoever reads them.
     */
    @MessageField
    private int marginType;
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
     * Not validated here, so 0 or a negative count is stored and returned as given.
     */
    @MessageField
    private int copies;
    /**
     * colorModel and duplexMode are plain ints; this class maps neither to named values.
     */
    @MessageField
    private int colorModel;
    @MessageField
    private int duplexMode;
    @MessageField
    private boolean displayHeaderFooter;
    /**
     * Stored as one string and never parsed in this class.
     */
    @MessageField
    private String ranges;
    @MessageField
    private int paperWidth;
    @MessageField
    private int paperHeight;
    /**
     * printToPDF and pdfFilePath are independent fields: the constructor neither requires a path
     * when the flag is true nor clears it when the flag is false.
     */
    @MessageField
    private boolean printToPDF;
    @MessageField
    private String pdfFilePath;
    /**
     * A true cancel still leaves every other setting as given; nothing here resets them.
     */
    @MessageField
    private boolean cancel;

    public RequestPrintSettingsReplyMessage(int uid) {
        super(uid);
    }

    /**
     * Takes twenty-two values after uid in the same order as the field declarations. Many
     * neighbours share a type, so swapping two of them, for example customMarginLeft and
     * customMarginRight or paperWidth and paperHeight, compiles and is stored as given.
     */
    public RequestPrintSettingsReplyMessage(int uid, int requestId, String deviceName, int marginType, int customMarginHeader, int customMarginFooter, int customMarginLeft, int customMarginRight, int customMarginTop, int customMarginBottom, boolean landscape, boolean printBackgrounds, boolean printSelectionOnly, int copies, int colorModel, int duplexMode, boolean displayHeaderFooter, String ranges, int paperWidth, int paperHeight, boolean printToPDF, String pdfFilePath, boolean cancel) {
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
        this.paperWidth = paperWidth;
        this.paperHeight = paperHeight;
        this.printToPDF = printToPDF;
        this.pdfFilePath = pdfFilePath;
        this.cancel = cancel;
    }

    public int getRequestId() {
        return this.requestId;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public int getMarginType() {
        return this.marginType;
    }

    public int getCustomMarginHeader() {
        return this.customMarginHeader;
    }

    public int getCustomMarginFooter() {
        return this.customMarginFooter;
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

    public boolean isPrintSelectionOnly() {
        return this.printSelectionOnly;
    }

    public int getCopies() {
        return this.copies;
    }

    public int getColorModel() {
        return this.colorModel;
    }

    public int getDuplexMode() {
        return this.duplexMode;
    }

    public boolean isDisplayHeaderFooter() {
        return this.displayHeaderFooter;
    }

    public String getRanges() {
        return this.ranges;
    }

    public int getPaperWidth() {
        return this.paperWidth;
    }

    public int getPaperHeight() {
        return this.paperHeight;
    }

    public boolean isPrintToPDF() {
        return this.printToPDF;
    }

    public String getPdfFilePath() {
        return this.pdfFilePath;
    }

    public boolean isCancel() {
        return this.cancel;
    }

    /**
     * Wraps deviceName, ranges and pdfFilePath in single quotes; numbers and flags print bare.
     */
    public String toString() {
        return "RequestPrintSettingsReplyMessage{type=" + getType() + ", uid=" + getUID() + ", requestId=" + this.requestId + ", deviceName='" + this.deviceName + "'" + ", marginType=" + this.marginType + ", customMarginHeader=" + this.customMarginHeader + ", customMarginFooter=" + this.customMarginFooter + ", customMarginLeft=" + this.customMarginLeft + ", customMarginRight=" + this.customMarginRight + ", customMarginTop=" + this.customMarginTop + ", customMarginBottom=" + this.customMarginBottom + ", landscape=" + this.landscape + ", printBackgrounds=" + this.printBackgrounds + ", printSelectionOnly=" + this.printSelectionOnly + ", copies=" + this.copies + ", colorModel=" + this.colorModel + ", duplexMode=" + this.duplexMode + ", displayHeaderFooter=" + this.displayHeaderFooter + ", ranges='" + this.ranges + "'" + ", paperWidth=" + this.paperWidth + ", paperHeight=" + this.paperHeight + ", printToPDF=" + this.printToPDF + ", pdfFilePath='" + this.pdfFilePath + "'" + ", cancel=" + this.cancel + '}';
    }
}

/*
 * Holds the outcome of an XPath evaluation, keyed by a result id. It has a numeric result type,
 * one slot for each possible value form (number, boolean, string, single node, next item, snapshot
 * nodes) and an error text. The two filled constructors set different subsets: one sets the full
 * result data, the other only a result id and a flag. A reader should therefore know which kind of
 * message it received before trusting the value slots.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message carries the result of the XPath request.
 */
public class GetXPathRequestResultMessage extends DataMessage {

    @MessageField
    private long resultId;
    /**
     * Set only by the three-argument constructor; the full-result constructor leaves it at 0.
     */
    @MessageField
    private int flag;
    @MessageField
    private int resultType;
    @MessageField
    private double numberValue;
    @MessageField
    private boolean booleanValue;
    @MessageField
    private String stringValue;
    @MessageField
    private String singleNodeValue;
    @MessageField
    private String nextItem;
    @MessageField
    private String snapshotNodes;
    @MessageField
    private String errorMsg;

    public GetXPathRequestResultMessage(int uid) {
        super(uid);
    }

    /**
     * The parameter order differs from the field order: stringValue comes before booleanValue.
     * Callers passing arguments by position must follow this signature, not the field list.
     */
    public GetXPathRequestResultMessage(int uid,
                                        long resultId,
                                        int resultType,
                                        double numberValue,
                                        String stringValue,
                                        boolean booleanValue,
                                        String singleNodeValue,
                                        String nextItem,
                                        String snapshotNodes,
                                        String errorMsg) {
        super(uid);
        this.resultId = resultId;
        this.resultType = resultType;
        this.numberValue = numberValue;
        this.stringValue = stringValue;
        this.booleanValue = booleanValue;
        this.singleNodeValue = singleNodeValue;
        this.nextItem = nextItem;
        this.snapshotNodes = snapshotNodes;
        this.errorMsg = errorMsg;
    }

    /**
     * Leaves resultType at 0, numberValue at 0.0, booleanValue false and every String null.
     */
    public GetXPathRequestResultMessage(int uid, long resultId, int flag) {
        super(uid);
        this.resultId = resultId;
        this.flag = flag;
    }

    public long getResultId() {
        return resultId;
    }

    public int getResultType() {
        return resultType;
    }

    public double getNumberValue() {
        return numberValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public boolean getBooleanValue() {
        return booleanValue;
    }

    public String getSingleNodeValue() {
        return singleNodeValue;
    }

    public String getNextItem() {
        return nextItem;
    }

    public String getSnapshotNodes() {
        return snapshotNodes;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getFlag() {
        return flag;
    }

    @Override
    public String toString() {
        // Quotes the string, snapshot and error fields but prints singleNodeValue and nextItem
        // without quotes. Any null String is shown as the text null.
        return "GetXPathRequestResultMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", resultId=" + resultId +
                ", flag=" + flag +
                ", resultType=" + resultType +
                ", numberValue=" + numberValue +
                ", stringValue='" + stringValue + '\'' +
                ", booleanValue=" + booleanValue +
                ", singleNodeValue=" + singleNodeValue +
                ", nextItem=" + nextItem +
                ", snapshotNodes='" + snapshotNodes + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}

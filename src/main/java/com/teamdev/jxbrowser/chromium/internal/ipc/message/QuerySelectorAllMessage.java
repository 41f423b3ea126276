/*
 * Query pairing a long nodePtr and a selectors string with a resultNodes string. Both constructors
 * differ only in whether these three fields are set or left at 0 and null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class QuerySelectorAllMessage extends DataMessage {

    @MessageField
    private long nodePtr;

    @MessageField
    private String selectors;

    /**
     * Unlike the long nodePtr, the result is held as one String, so any list of nodes has to be
     * split from it by whoever reads getResultNodes.
     */
    @MessageField
    private String resultNodes;

    public QuerySelectorAllMessage(int uid) {
        super(uid);
    }

    public QuerySelectorAllMessage(int uid, long nodePtr, String selectors, String resultNodes) {
        super(uid);
        this.nodePtr = nodePtr;
        this.selectors = selectors;
        this.resultNodes = resultNodes;
    }


    public long getNodePtr() {
        return nodePtr;
    }

    public String getSelectors() {
        return selectors;
    }

    public String getResultNodes() {
        return resultNodes;
    }

    @Override
    public String toString() {
        return "QuerySelectorAllMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", nodePtr=" + nodePtr +
                ", selectors='" + selectors + '\'' +
                ", resultNodes='" + resultNodes + '\'' +
                '}';
    }
}

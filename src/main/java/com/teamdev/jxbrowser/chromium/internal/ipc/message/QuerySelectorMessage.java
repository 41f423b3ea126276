/*
 * Single-result selector query: a long nodePtr and a selectors string go in, and a resultNodePtr
 * string holds the answer. The uid-only constructor leaves the numbers at 0 and the strings at
 * null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class QuerySelectorMessage extends DataMessage {

    @MessageField
    private long nodePtr;

    @MessageField
    private String selectors;

    /**
     * A String rather than a long like nodePtr, so it must be parsed before it can be compared
     * with or used as a nodePtr.
     */
    @MessageField
    private String resultNodePtr;

    public QuerySelectorMessage(int uid) {
        super(uid);
    }

    public QuerySelectorMessage(int uid, long nodePtr, String selectors, String resultNodePtr) {
        super(uid);
        this.nodePtr = nodePtr;
        this.selectors = selectors;
        this.resultNodePtr = resultNodePtr;
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public String getSelectors() {
        return selectors;
    }

    public String getResultNodePtr() {
        return resultNodePtr;
    }

    @Override
    public String toString() {
        // resultNodePtr is printed without quotes, unlike selectors, so a null and the text "null"
        // look alike here.
        return "QuerySelectorMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", nodePtr=" + nodePtr +
                ", selectors='" + selectors + '\'' +
                ", resultNodePtr=" + resultNodePtr +
                '}';
    }
}

/*
 * Carries a text-search request: a request id, the text to find, the direction, case sensitivity
 * and whether to continue from the previous match. Values are copied unchanged and only read
 * afterwards.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class FindTextMessage extends DataMessage {

    @MessageField
    private int requestId;

    @MessageField
    private String searchText;

    @MessageField
    private boolean forward;

    @MessageField
    private boolean matchCase;

    @MessageField
    private boolean findNext;

    public FindTextMessage(int uid) {
        super(uid);
    }

    /**
     * Nothing is checked: a null or empty searchText and any requestId, including a negative one,
     * are stored as given.
     */
    public FindTextMessage(int uid, int requestId, String searchText, boolean forward, boolean matchCase, boolean findNext) {
        super(uid);
        this.requestId = requestId;
        this.searchText = searchText;
        this.forward = forward;
        this.matchCase = matchCase;
        this.findNext = findNext;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isForward() {
        return forward;
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    /**
     * findNext and forward are independent flags, and the class does not combine them.
     */
    public boolean isFindNext() {
        return findNext;
    }

    @Override
    public String toString() {
        return "FindTextMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", requestId=" + requestId +
                ", searchText='" + searchText + '\'' +
                ", forward=" + forward +
                ", matchCase=" + matchCase +
                ", findNext=" + findNext +
                '}';
    }
}

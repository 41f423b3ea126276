/*
 * Reports the outcome of a search request: its request id, the current match and the total number
 * of matches, all ints fixed at construction.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnSearchCompleteMessage extends DataMessage {

    @MessageField
    private int requestId;
    @MessageField
    private int currentMatch;
    @MessageField
    private int numberOfMatches;

    /**
     * All three ints stay 0.
     */
    public OnSearchCompleteMessage(int uid) {
        super(uid);
    }

    /**
     * No check ties currentMatch to numberOfMatches. Both are stored as given, so keeping one
     * within the other's range is up to the sender.
     */
    public OnSearchCompleteMessage(int uid, int requestId, int currentMatch, int numberOfMatches) {
        super(uid);
        this.requestId = requestId;
        this.currentMatch = currentMatch;
        this.numberOfMatches = numberOfMatches;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getCurrentMatch() {
        return currentMatch;
    }

    public int getNumberOfMatches() {
        return numberOfMatches;
    }

    @Override
    public String toString() {
        return "OnSearchCompleteMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", requestId=" + requestId +
                ", currentMatch=" + currentMatch +
                ", numberOfMatches=" + numberOfMatches +
                '}';
    }
}

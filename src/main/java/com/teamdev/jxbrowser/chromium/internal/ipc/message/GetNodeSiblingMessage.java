/*
 * Holds a long nodePtr, a boolean next and a String result under one uid. The three-argument
 * constructor sets nodePtr and next and leaves result null; the four-argument one also sets
 * result. With the uid-only constructor next is false and nodePtr 0.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetNodeSiblingMessage extends DataMessage {

    @MessageField
    private long nodePtr;

    @MessageField
    private boolean next;

    @MessageField
    private String result;

    public GetNodeSiblingMessage(int uid) {
        super(uid);
    }

    /**
     * result stays null here, so getResult returns null and toString prints result='null'.
     */
    public GetNodeSiblingMessage(int uid, long nodePtr, boolean next) {
        super(uid);
        this.nodePtr = nodePtr;
        this.next = next;
    }

    public GetNodeSiblingMessage(int uid, long nodePtr, boolean next, String result) {
        super(uid);
        this.nodePtr = nodePtr;
        this.next = next;
        this.result = result;
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public boolean isNext() {
        return next;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "GetNodeSiblingMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", nodePtr=" + nodePtr +
                ", next=" + next +
                ", result='" + result + '\'' +
                '}';
    }
}

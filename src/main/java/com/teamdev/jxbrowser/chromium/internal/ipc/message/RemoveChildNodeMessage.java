/*
 * Carries a parent nodePtr, a childNodePtr and a boolean result for a child-removal request. All
 * three are set by the full constructor and are 0, 0 and false after the uid-only one.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class RemoveChildNodeMessage extends DataMessage {

    @MessageField
    private long nodePtr;

    @MessageField
    private long childNodePtr;

    /**
     * A false result here is also the default, so a message built with only a uid reports false
     * without any removal having been tried.
     */
    @MessageField
    private boolean result;

    public RemoveChildNodeMessage(int uid) {
        super(uid);
    }

    public RemoveChildNodeMessage(int uid, long nodePtr, long childNodePtr, boolean result) {
        super(uid);
        this.nodePtr = nodePtr;
        this.childNodePtr = childNodePtr;
        this.result = result;
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public long getChildNodePtr() {
        return childNodePtr;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "RemoveChildNodeMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", nodePtr=" + nodePtr +
                ", childNodePtr=" + childNodePtr +
                ", result=" + result +
                '}';
    }
}

/*
 * Names a parent node and a child node by their long pointer values and holds a boolean result.
 * The full constructor sets all three at once, the result included.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is used for adding new child element.
 *
 */
public class AppendChildNodeMessage extends DataMessage {

    @MessageField
    private long nodePtr;

    @MessageField
    private long childNodePtr;

    /**
     * This is supplied by whoever calls the full constructor. The uid-only constructor leaves it
     * false, just as it leaves both pointers at 0.
     */
    @MessageField
    private boolean result;

    public AppendChildNodeMessage(final int uid) {
        super(uid);
    }

    public AppendChildNodeMessage(final int uid, final long nodePtr,
                                  final long childNodePtr, final boolean result) {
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
        final StringBuilder sb = new StringBuilder();
        sb.append("AppendChildNodeMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", nodePtr=").append(nodePtr);
        sb.append(", childNodePtr=").append(childNodePtr);
        sb.append(", result=").append(result);
        sb.append('}');
        return sb.toString();
    }
}

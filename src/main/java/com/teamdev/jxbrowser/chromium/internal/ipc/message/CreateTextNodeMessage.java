/*
 * Carries a document pointer as a long and the text and node pointer as strings; DataMessage sizes
 * and writes them after the header.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is used for adding new text node to certain document.
 */
public class CreateTextNodeMessage extends DataMessage {

    @MessageField
    private long documentPtr;

    @MessageField
    private String text;

    @MessageField
    private String nodePtr;

    /**
     * Leaves documentPtr at 0 and both strings null until deserialize fills them.
     */
    public CreateTextNodeMessage(final int uid) {
        super(uid);
    }

    /**
     * The data size grows with the strings: text "hi" and nodePtr "abc" give 8 + (4 + 2) + (4 + 3)
     * = 21 bytes of data.
     */
    public CreateTextNodeMessage(final int uid, final long documentPtr,
                                 final String text, final String nodePtr) {
        super(uid);
        this.documentPtr = documentPtr;
        this.text = text;
        this.nodePtr = nodePtr;
    }

    public long getDocumentPtr() {
        return documentPtr;
    }

    public String getText() {
        return text;
    }

    public String getNodePtr() {
        return nodePtr;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CreateTextNodeMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", documentPtr=").append(documentPtr);
        sb.append(", text='").append(text).append('\'');
        sb.append(", nodePtr='").append(nodePtr).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

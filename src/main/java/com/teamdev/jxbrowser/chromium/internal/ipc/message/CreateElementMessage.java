/*
 * Names a document by its long pointer value along with a tag name, and holds an element pointer
 * that is a String, unlike the document pointer.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is used for adding new element to certain document.
 *
 */
public class CreateElementMessage extends DataMessage {

    @MessageField
    private long documentPtr;

    @MessageField
    private String tagName;

    /**
     * This is kept as a String, so toString quotes it and prints null as the text null.
     */
    @MessageField
    private String elementPtr;

    public CreateElementMessage(final int uid) {
        super(uid);
    }

    /**
     * Copies all three values as given, and tagName and elementPtr may be null because nothing
     * here checks them.
     */
    public CreateElementMessage(final int uid, final long documentPtr,
                                final String tagName, final String elementPtr) {
        super(uid);
        this.documentPtr = documentPtr;
        this.tagName = tagName;
        this.elementPtr = elementPtr;
    }

    public long getDocumentPtr() {
        return documentPtr;
    }

    public String getTagName() {
        return tagName;
    }

    public String getElementPtr() {
        return elementPtr;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CreateElementMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", documentPtr=").append(documentPtr);
        sb.append(", tagName='").append(tagName).append('\'');
        sb.append(", elementPtr='").append(elementPtr).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

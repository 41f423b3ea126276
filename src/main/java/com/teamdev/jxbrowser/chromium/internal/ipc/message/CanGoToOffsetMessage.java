/*
 * Pairs a navigation history offset with a boolean saying whether that offset can be reached. The
 * three-argument constructor sets both.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message will return true if specified offset exists in navigation history.
 *
 */
public class CanGoToOffsetMessage extends DataMessage {

    /**
     * This is a signed int stored as given, so negative and positive values are both kept, and no
     * range is checked here.
     */
    @MessageField
    private int offset;

    /**
     * This is false unless true is passed to the constructor, and canGoToOffset reads it.
     */
    @MessageField
    private boolean goToOffset;

    public CanGoToOffsetMessage(final int uid) {
        super(uid);
    }

    public CanGoToOffsetMessage(final int uid, final int offset, final boolean goToOffset) {
        super(uid);
        this.offset = offset;
        this.goToOffset = goToOffset;
    }

    public int getOffset() {
        return offset;
    }

    public boolean canGoToOffset() {
        return goToOffset;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CanGoToOffsetMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", offset=").append(offset);
        sb.append(", goToOffset=").append(goToOffset);
        sb.append('}');
        return sb.toString();
    }
}

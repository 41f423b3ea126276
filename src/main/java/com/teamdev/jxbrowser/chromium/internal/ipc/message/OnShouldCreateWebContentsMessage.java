/*
 * Asks whether new web contents should be created for a frame name and target URL, and carries the
 * answer in shouldCreate. That flag is the only field with a setter, so it can be changed after
 * construction while frameName and targetURL stay fixed.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnShouldCreateWebContentsMessage extends DataMessage {

    @MessageField
    private String frameName;
    @MessageField
    private String targetURL;
    @MessageField
    private boolean shouldCreate;

    /**
     * shouldCreate starts false here, and both strings start null.
     */
    public OnShouldCreateWebContentsMessage(int uid) {
        super(uid);
    }

    public OnShouldCreateWebContentsMessage(int uid, String frameName, String targetURL,
                                            boolean shouldCreate) {
        super(uid);
        this.frameName = frameName;
        this.targetURL = targetURL;
        this.shouldCreate = shouldCreate;
    }

    public String getFrameName() {
        return frameName;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public boolean isShouldCreate() {
        return shouldCreate;
    }

    public void setShouldCreate(boolean shouldCreate) {
        this.shouldCreate = shouldCreate;
    }

    @Override
    public String toString() {
        // Both strings are quoted, so a null frame name prints as frameName='null'.
        return "OnShouldCreateWebContentsMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", frameName='" + frameName + '\'' +
                ", targetURL='" + targetURL + '\'' +
                ", shouldCreate=" + shouldCreate +
                '}';
    }
}

/*
 * Data message holding one title string for a title change. The uid-only constructor leaves it
 * null, which toString prints as title='null'.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnTitleChangeMessage extends DataMessage {

    @MessageField
    private String title;

    public OnTitleChangeMessage(int uid) {
        super(uid);
    }

    public OnTitleChangeMessage(int uid, String title) {
        super(uid);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "OnTitleChangeMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", title='" + title + '\'' +
                '}';
    }
}

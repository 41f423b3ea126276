/*
 * Holds one String, title, under a uid. With the uid-only constructor it stays null, so getTitle
 * returns null and toString prints title='null'; only the two-argument constructor supplies a
 * value.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Represents a message to return document's title.
 */
public class GetTitleMessage extends DataMessage {

    @MessageField
    private String title;

    public GetTitleMessage(int uid) {
        super(uid);
    }

    public GetTitleMessage(int uid, String title) {
        super(uid);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "GetTitleMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", title='" + title + '\'' +
                '}';
    }
}

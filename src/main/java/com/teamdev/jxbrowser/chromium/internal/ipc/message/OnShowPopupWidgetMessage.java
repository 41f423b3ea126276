/*
 * Data message pairing an int channel id with the screen bounds of a popup widget, both marked
 * @MessageField and exposed only through getters.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.awt.Rectangle;

public class OnShowPopupWidgetMessage extends DataMessage {

    @MessageField
    private int channelId;

    /**
     * The Rectangle is stored and returned by reference, with no copy, so changing the object
     * passed in or the one getPopupBounds returns also changes this message. It stays null after
     * the uid-only constructor.
     */
    @MessageField
    private Rectangle popupBounds;

    public OnShowPopupWidgetMessage(int uid) {
        super(uid);
    }

    public OnShowPopupWidgetMessage(int uid, int channelId, Rectangle popupBounds) {
        super(uid);
        this.channelId = channelId;
        this.popupBounds = popupBounds;
    }

    public int getChannelId() {
        return channelId;
    }

    public Rectangle getPopupBounds() {
        return popupBounds;
    }

    @Override
    public String toString() {
        return "OnShowPopupWidgetMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", channelId=" + channelId +
                ", popupBounds=" + popupBounds +
                '}';
    }
}

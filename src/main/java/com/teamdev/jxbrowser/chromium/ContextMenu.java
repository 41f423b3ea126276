package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.NotifyContextMenuMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a context menu; the view that shows them reports back when the menu opens,
 * closes and when an item is selected.
 */
public final class ContextMenu {
    private final List<ContextMenuItem> items;
    private final Channel channel;

    ContextMenu(List<ContextMenuItem> items, Channel channel) {
        // Kept as given; getItems hands out copies.
        this.items = items;
        this.channel = channel;
    }

    /**
     * Returns a copy, so callers can't change the menu's own list, but the items themselves are
     * shared.
     */
    public List<ContextMenuItem> getItems() {
        return new ArrayList<ContextMenuItem>(items);
    }

    /**
     * Each message gets a fresh id from MessageUIDGenerator, and this holds for all three
     * notifications.
     */
    public void notifyContextMenuOpened() {
        channel.send(new NotifyContextMenuMessage(MessageUIDGenerator.generate(),
                NotifyContextMenuMessage.FlagType.Opened));
    }

    public void notifyContextMenuClosed() {
        channel.send(new NotifyContextMenuMessage(MessageUIDGenerator.generate(),
                NotifyContextMenuMessage.FlagType.Closed));
    }

    /**
     * Sends the item's command id, which tells the browser which action to run.
     */
    public void notifyItemSelected(ContextMenuItem item) {
        // A null item throws NullPointerException before anything is sent, because getCommandId is
        // evaluated first.
        channel.send(new NotifyContextMenuMessage(MessageUIDGenerator.generate(),
                NotifyContextMenuMessage.FlagType.Selected, item.getCommandId()));
    }
}

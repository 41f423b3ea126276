/*
 * Describes one immutable context menu entry: its label, kind, enabled and checked state, the
 * command id for its action, and nested items for submenus; getItems hands out a fresh copy, so
 * changes to the returned list don't reach the item.
 */
package com.teamdev.jxbrowser.chromium;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a {@link ContextMenu}; an item of type MENU holds its sub-items.
 */
public final class ContextMenuItem {
    private final String text;
    private final ContextMenuItemType type;
    private final boolean enabled;
    private final boolean checked;
    /**
     * Identifies the item's action; ContextMenu.notifyItemSelected reads it from here.
     */
    private final int commandId;
    private final List<ContextMenuItem> items;

    ContextMenuItem(String text, ContextMenuItemType type, boolean enabled, boolean checked,
                    int commandId, List<ContextMenuItem> items) {
        this.text = text;
        this.type = type;
        this.enabled = enabled;
        this.checked = checked;
        this.commandId = commandId;
        this.items = items;
    }

    public String getText() {
        return text;
    }

    public ContextMenuItemType getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getCommandId() {
        return commandId;
    }

    /**
     * Copies the list on each call, so an item built with a null list throws NullPointerException
     * here.
     */
    public List<ContextMenuItem> getItems() {
        return new ArrayList<ContextMenuItem>(items);
    }
}

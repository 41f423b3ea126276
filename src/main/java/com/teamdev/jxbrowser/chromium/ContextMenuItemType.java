package com.teamdev.jxbrowser.chromium;

/**
 * The kind of a context menu item. The menu string gives the type as an ordinal, so the order
 * follows Chromium's menu item types.
 */
public enum ContextMenuItemType {
    /**
     * Renaming a constant is harmless, but moving one breaks the mapping, because the menu string
     * holds ordinals.
     */
    ITEM,
    CHECKABLE_ITEM,
    GROUP,
    SEPARATOR,
    MENU
}

package com.teamdev.jxbrowser.chromium;

/**
 * Shows the context menu that the browser asks for.
 */
public interface ContextMenuHandler {
    /**
     * The items to show come from params.getContextMenu().getItems().
     */
    void showContextMenu(ContextMenuParams params);
}

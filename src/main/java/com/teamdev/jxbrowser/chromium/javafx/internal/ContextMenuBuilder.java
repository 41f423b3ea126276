/*
 * Turns a browser context menu model into JavaFX menu controls and appends them to an existing
 * JavaFX ContextMenu. build walks the top-level items and hands each one to addItem, which picks a
 * JavaFX control by item type. MENU items recurse through createSubmenu back into addItem, so the
 * JavaFX nesting mirrors the model to any depth. Every action handler reports the chosen item to
 * the one top-level model menu passed to build.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.teamdev.jxbrowser.chromium.ContextMenuItem;
import com.teamdev.jxbrowser.chromium.ContextMenuItemType;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

public class ContextMenuBuilder {

    public static void build(final ContextMenu jfxContextMenu,
                             final com.teamdev.jxbrowser.chromium.ContextMenu contextMenu) {

        // Items are appended after whatever jfxContextMenu already holds; the list is not cleared
        // first.
        for (ContextMenuItem item : contextMenu.getItems()) {
            addItem(jfxContextMenu.getItems(), item, contextMenu);
        }
    }

    private static void addItem(ObservableList<MenuItem> items, ContextMenuItem menuItem,
                                final com.teamdev.jxbrowser.chromium.ContextMenu contextMenu) {
        final ContextMenuItemType type = menuItem.getType();
        if (type == ContextMenuItemType.ITEM) {
            final ContextMenuItem item = menuItem;
            final com.teamdev.jxbrowser.chromium.ContextMenu menu = contextMenu;

            final MenuItem mi = new MenuItem(item.getText());
            // A disabled model item is still shown, but its action cannot fire.
            mi.disableProperty().setValue(!item.isEnabled());
            mi.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // This is the top-level menu even for items deep inside submenus, because
                    // createSubmenu passes contextMenu down unchanged.
                    menu.notifyItemSelected(item);
                }
            });

            items.add(mi);
        } else if (type == ContextMenuItemType.CHECKABLE_ITEM) {
            final ContextMenuItem item = menuItem;
            final com.teamdev.jxbrowser.chromium.ContextMenu menu = contextMenu;

            final CheckMenuItem mi = new CheckMenuItem(item.getText());
            // The check state is copied from the model once; the handler below only notifies the
            // model and does not write the new JavaFX selection back.
            mi.setSelected(item.isChecked());
            mi.disableProperty().setValue(!item.isEnabled());
            mi.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    menu.notifyItemSelected(item);

                }
            });

            items.add(mi);
        } else if (type == ContextMenuItemType.MENU) {
            // The submenu's children are built by the same addItem logic, so submenus can hold
            // checkable items, separators and further submenus.
            Menu subMenu = createSubmenu(menuItem, contextMenu);
            items.add(subMenu);
        } else if (type == ContextMenuItemType.SEPARATOR) {
            SeparatorMenuItem separator = new SeparatorMenuItem();
            items.add(separator);
        }
    }

    private static Menu createSubmenu(ContextMenuItem item,
                                      com.teamdev.jxbrowser.chromium.ContextMenu contextMenu) {
        Menu menu = new Menu(item.getText());
        for (ContextMenuItem menuItem : item.getItems()) {
            addItem(menu.getItems(), menuItem, contextMenu);
        }
        return menu;
    }
}

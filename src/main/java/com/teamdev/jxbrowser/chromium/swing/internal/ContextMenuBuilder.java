/*
 * Converts a browser ContextMenu into Swing components inside a given JPopupMenu. build walks the
 * top-level items through addItem, which makes a plain item, a check-box item, a nested menu or a
 * separator according to each item's type, and recurses through createSubMenu for nested menus.
 * Every selectable item reports back to the same ContextMenu. A popup listener posts opened and
 * closed notifications to it on the event dispatch thread.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.ContextMenu;
import com.teamdev.jxbrowser.chromium.ContextMenuItem;
import com.teamdev.jxbrowser.chromium.ContextMenuItemType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * This class is used for conversion {@link com.teamdev.jxbrowser.chromium.ContextMenu}
 * to swing popup menu.
 */
public class ContextMenuBuilder {
  public static void build(JPopupMenu popupMenu, final ContextMenu contextMenu) {
    for (final ContextMenuItem contextMenuItem : contextMenu.getItems()) {
      addItem(popupMenu, contextMenuItem, contextMenu);
    }
    // Each call attaches another listener, so building into the same popup twice would send each
    // open or close notification twice.
    popupMenu.addPopupMenuListener(new ContextMenuVisibilityListener(contextMenu));
  }

  private static void addItem(JPopupMenu popupMenu, final ContextMenuItem contextMenuItem,
                              final ContextMenu contextMenu) {
    // An item whose type matches none of the four branches below adds nothing to the menu.
    ContextMenuItemType type = contextMenuItem.getType();
    if (type == ContextMenuItemType.ITEM) {
      JMenuItem menuItem = new JMenuItem(contextMenuItem.getText());
      menuItem.setEnabled(contextMenuItem.isEnabled());
      // The listener captures the model item, so a selection reports the ContextMenuItem itself
      // rather than the Swing component.
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          contextMenu.notifyItemSelected(contextMenuItem);
        }
      });
      popupMenu.add(menuItem);
    } else if (type == ContextMenuItemType.CHECKABLE_ITEM) {
      // The initial check state is copied from the model, and a click sends the same
      // notifyItemSelected as a plain item.
      JCheckBoxMenuItem checkbox =
          new JCheckBoxMenuItem(contextMenuItem.getText(), contextMenuItem.isChecked());
      checkbox.setEnabled(contextMenuItem.isEnabled());
      checkbox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          contextMenu.notifyItemSelected(contextMenuItem);
        }
      });
      popupMenu.add(checkbox);
    } else if (type == ContextMenuItemType.MENU) {
      JMenu subMenu = createSubMenu(contextMenuItem, contextMenu);
      popupMenu.add(subMenu);
    } else if (type == ContextMenuItemType.SEPARATOR) {
      popupMenu.addSeparator();
    }
  }

  /**
   * Children go into the JMenu's own popup through addItem, so nesting depth follows the model; an
   * item with no children gives an empty submenu.
   */
  private static JMenu createSubMenu(ContextMenuItem contextMenuItem, ContextMenu contextMenu) {
    JMenu subMenu = new JMenu(contextMenuItem.getText());
    for (ContextMenuItem subItem : contextMenuItem.getItems()) {
      addItem(subMenu.getPopupMenu(), subItem, contextMenu);
    }
    return subMenu;
  }

  static final class ContextMenuVisibilityListener implements PopupMenuListener {
    private final ContextMenu menu;

    private ContextMenuVisibilityListener(ContextMenu menu) {
      this.menu = menu;
    }

    /**
     * invokeLater defers the notification until Swing has finished processing the current show or
     * hide, instead of calling the ContextMenu while the popup is changing state.
     */
    public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      SwingUtilities.invokeLater(new Runnable() {
        public final void run() {
          menu.notifyContextMenuOpened();
        }
      });
    }

    public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      SwingUtilities.invokeLater(new Runnable() {
        public final void run() {
          menu.notifyContextMenuClosed();
        }
      });
    }

    /**
     * A cancelled popup is reported as closed, the same as one that is hidden.
     */
    public final void popupMenuCanceled(PopupMenuEvent e) {
      SwingUtilities.invokeLater(new Runnable() {
        public final void run() {
          menu.notifyContextMenuClosed();
        }
      });
    }
  }
}

package com.teamdev.jxbrowser.chromium.javafx;

import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.ContextMenuHandler;
import com.teamdev.jxbrowser.chromium.ContextMenuParams;
import com.teamdev.jxbrowser.chromium.javafx.internal.ContextMenuBuilder;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

/**
 * A {@link ContextMenuHandler} implementation for displaying context menus within the JavaFX applications.
 * <p/>
 * The {@link BrowserView} creates the instances of this class automatically if you have set
 * no {@code ContextMenuHandler} onto the {@code Browser}.
 * <p/>
 * You can use your own {@code ContextMenuHandler} to provide application specific context menus.
 *
 */
public class DefaultContextMenuHandler implements ContextMenuHandler {
    private final Pane pane;

    /**
     * The pane is both the anchor of the menu and the source of screen coordinates; in lightweight
     * mode its first child must be the browser widget.
     */
    public DefaultContextMenuHandler(final Pane pane) {
        this.pane = pane;
    }

    @Override
    public void showContextMenu(final ContextMenuParams params) {
        // The scene graph is modified on the JavaFX application thread only.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
            	// An empty model shows nothing, and the opened or closed notifications are never
            	// sent for it.
            	if (params.getContextMenu().getItems().isEmpty()) return;
            	
            	// Overriding show and hide ties the model's open and close notifications to every
            	// way the menu appears or disappears, including auto-hide.
            	final ContextMenu menu = new ContextMenu() {
            		
            		@Override
            		public void hide() {
            			super.hide();
                        params.getContextMenu().notifyContextMenuClosed();
            		}
            		
            		@Override
            		public void show(Node anchor, double screenX, double screenY) {
            			super.show(anchor, screenX, screenY);
            			params.getContextMenu().notifyContextMenuOpened();
            		}            		
            	};
            	
            	ContextMenuBuilder.build(menu, params.getContextMenu());
                // Hide the context menu on the next mouse press
                if (params.getBrowser().getType() == BrowserType.LIGHTWEIGHT) {
                    // Lightweight mode: listen on the first child of "pane"
                    Node widget = pane.getChildren().get(0);
                    // Added beside the widget's own mouse-pressed handler, which focuses it, and
                    // removed on the first press.
                    widget.addEventHandler(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
                        @Override
                        public void handle(MouseEvent event) {
                            if (menu.isShowing()) {
                                menu.hide();
                            }
                            widget.removeEventHandler(MouseEvent.MOUSE_PRESSED, this);
                        }
                    });
                } else {
                    // Heavyweight mode: listen on "pane" itself
                    pane.setOnMousePressed(new EventHandler<MouseEvent>() {
                        @Override
                        public void handle(MouseEvent event) {
                            if (menu.isShowing()) {
                                menu.hide();
                            }
                        }
                    });
                }
                // Converts the location from pane-local to screen coordinates; localToScreen
                // returns null when the pane is not in a shown window, which would throw below.
                Point2D location = pane.localToScreen(params.getLocation().x, params.getLocation().y);
                menu.show(pane, location.getX(), location.getY());
            }
        });
    }
}

/*
 * Drives DefaultContextMenuHandler on the JavaFX thread with mocked menu items and params, a plain
 * Region for the view and a StackPane for the widget. The test shows the menu, finds it among the
 * open windows and fires presses at the view. It counts the view's own press handler to check that
 * the menu's closing does not swallow or replace it. Windows are hidden after each test so that
 * the next lookup finds only its own menu.
 */
package com.teamdev.jxbrowser.chromium.javafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.ContextMenu;
import com.teamdev.jxbrowser.chromium.ContextMenuItem;
import com.teamdev.jxbrowser.chromium.ContextMenuItemType;
import com.teamdev.jxbrowser.chromium.ContextMenuParams;

import java.awt.Point;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The default context menu shows the page's items over the view and closes on the next press,
 * leaving the view's own press handling in place.
 */
class DefaultContextMenuHandlerTest {

    /**
     * The toolkit is started once for all tests in the class.
     */
    @BeforeAll
    static void startToolkit() {
        FXThread.start();
    }

    @AfterEach
    void closeWindows() throws Exception {
        FXThread.run(() -> {
            // The list is copied first, because hiding a window removes it from the live list
            // being iterated.
            for (Window window : Window.getWindows().toArray(new Window[0])) {
                window.hide();
            }
        });
    }

    /**
     * Each mocked item is enabled and gives only a text and a type.
     */
    private static ContextMenuItem item(String text, ContextMenuItemType type) {
        ContextMenuItem item = mock(ContextMenuItem.class);
        when(item.getText()).thenReturn(text);
        when(item.getType()).thenReturn(type);
        when(item.isEnabled()).thenReturn(true);
        return item;
    }

    @Test
    void aPressClosesTheMenuAndStillReachesTheView() throws Exception {
        AtomicInteger viewPresses = new AtomicInteger();
        Region view = new Region();
        // Counts the presses that reach the view's own handler.
        view.setOnMousePressed(event -> viewPresses.incrementAndGet());
        StackPane widget = new StackPane(view);
        FXThread.run(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(widget, 300, 200));
            stage.show();
        });

        // The separator counts as an item, so the menu shown has three entries.
        List<ContextMenuItem> items = Arrays.asList(item("Back", ContextMenuItemType.ITEM),
                item("", ContextMenuItemType.SEPARATOR), item("Reload", ContextMenuItemType.ITEM));
        ContextMenu contextMenu = mock(ContextMenu.class);
        when(contextMenu.getItems()).thenReturn(items);
        Browser browser = mock(Browser.class);
        when(browser.getType()).thenReturn(BrowserType.LIGHTWEIGHT);
        ContextMenuParams params = mock(ContextMenuParams.class);
        when(params.getBrowser()).thenReturn(browser);
        when(params.getContextMenu()).thenReturn(contextMenu);
        // The menu is placed at (20, 30) within the widget.
        when(params.getLocation()).thenReturn(new Point(20, 30));

        // Called from the test thread; the menu is looked up afterwards on the JavaFX thread.
        new DefaultContextMenuHandler(widget).showContextMenu(params);
        javafx.scene.control.ContextMenu menu = FXThread.call(DefaultContextMenuHandlerTest::shownMenu);
        assertEquals(3, menu.getItems().size());
        assertEquals("Reload", menu.getItems().get(2).getText());

        // A single primary press at (5, 5) with the primary button down.
        MouseEvent press = new MouseEvent(MouseEvent.MOUSE_PRESSED, 5, 5, 5, 5, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, true, null);
        // One press both hides the menu and still reaches the view's handler.
        FXThread.run(() -> Event.fireEvent(view, press));
        assertFalse(menu.isShowing());
        assertEquals(1, viewPresses.get());

        // A second press, copied with the view as source and target and made after the menu is
        // gone, still reaches the view: the handler left the view's own press handling in place.
        FXThread.run(() -> Event.fireEvent(view, press.copyFor(view, view)));
        assertEquals(2, viewPresses.get());
    }

    /**
     * Returns the first context-menu window open and requires that it is showing.
     */
    private static javafx.scene.control.ContextMenu shownMenu() {
        for (Window window : Window.getWindows()) {
            if (window instanceof javafx.scene.control.ContextMenu) {
                assertTrue(window.isShowing());
                return (javafx.scene.control.ContextMenu) window;
            }
        }
        throw new AssertionError("no context menu shown");
    }
}

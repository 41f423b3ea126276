package com.teamdev.jxbrowser.chromium.javafx;

import static com.teamdev.jxbrowser.chromium.Waits.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.chromium.BehindLicence;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.PrintHandler;
import com.teamdev.jxbrowser.chromium.PrintStatus;
import com.teamdev.jxbrowser.chromium.javafx.internal.LightWeightWidget;

import java.util.concurrent.atomic.AtomicReference;

import javafx.event.Event;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/**
 * Job B10 through the real view, the library and the Chromium stand-in (under a display): the
 * view sends its size and gets a blank frame of that size painted; its focus, keys and clicks
 * reach the page; the page's cursor and tooltip show on the view; the page's alert, print and
 * context menu open the view's default dialogs and menu, and what is chosen in them comes back to
 * the page.
 */
class BrowserViewTest {

    @Test
    void showsThePageAndForwardsInput() throws Exception {
        // The licence and the FX thread are started before any browser or view is made.
        BehindLicence.start();
        FXThread.start();
        Browser browser = new Browser();
        // The title should become the tooltip, and cursor: pointer should become Cursor.HAND.
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadHTML(
                "<body title='Greeting' style='cursor: pointer'>Hello</body>"), 20);
        BrowserView view = FXThread.call(() -> new BrowserView(browser));
        Stage stage = FXThread.call(() -> {
            Stage window = new Stage();
            window.setScene(new Scene(view, 320, 200, Color.GRAY));
            window.show();
            return window;
        });
        // The view's first child is the widget. The widget's first child is the node that takes
        // input and carries cursor and tooltip.
        LightWeightWidget widget = (LightWeightWidget) view.getChildren().get(0);
        Node canvas = widget.getChildren().get(0);

        // The stand-in answered the view's size with a white frame, which the view painted.
        await(() -> widget.getImage() != null && widget.getImage().getWidth() == 320
                && widget.getImage().getHeight() == 200);
        // The centre pixel of 320 x 200 is (160, 100). It must be opaque white in ARGB.
        await(() -> FXThread.call(() -> view.snapshot(null, null).getPixelReader()
                .getArgb(160, 100)) == 0xFFFFFFFF);

        // Ctrl+A on the focused view selects the page; a left press collapses the selection.
        FXThread.run(view::requestFocus);
        // The flags are shift, control, alt and meta, so this is Ctrl+A.
        FXThread.run(() -> Event.fireEvent(canvas, new KeyEvent(KeyEvent.KEY_PRESSED, "", "",
                KeyCode.A, false, true, false, false)));
        await(() -> browser.getSelectedText().equals("Hello"));
        FXThread.run(() -> Event.fireEvent(canvas,
                mouse(MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY)));
        await(() -> browser.getSelectedText().isEmpty());

        // Over the page the pointer shows the body's cursor and its title as the tooltip.
        FXThread.run(() -> Event.fireEvent(canvas,
                mouse(MouseEvent.MOUSE_MOVED, MouseButton.NONE)));
        await(() -> canvas.getCursor() == Cursor.HAND);
        await(() -> FXThread.call(() -> {
            // This is the property key under which Tooltip.install keeps a node's tooltip.
            Tooltip tooltip = (Tooltip) canvas.getProperties().get("javafx.scene.control.Tooltip");
            return tooltip != null && tooltip.getText().equals("Greeting");
        }));

        // The window is closed before the browser is disposed.
        FXThread.run(stage::close);
        browser.dispose();
    }

    @Test
    void defaultDialogsAndMenuAnswerThePage() throws Exception {
        BehindLicence.start();
        FXThread.start();
        Browser browser = new Browser();
        // The page asks for landscape, with 1in top and bottom margins and 0.5in side margins.
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadHTML("<html><head><style>"
                + "@page { size: landscape; margin: 1in 0.5in }</style></head><body>Hi</body></html>"),
                20);
        BrowserView view = FXThread.call(() -> new BrowserView(browser));
        Stage stage = FXThread.call(() -> {
            Stage window = new Stage();
            window.setScene(new Scene(view, 320, 200));
            window.show();
            return window;
        });
        // The installed default handler is kept so its status can be recorded.
        PrintHandler installed = browser.getPrintHandler();
        AtomicReference<PrintStatus> printed = new AtomicReference<>();
        browser.setPrintHandler(job -> {
            printed.set(installed.onPrint(job));
            return printed.get();
        });

        // The alert blocks the page's script until its message dialog is closed with OK.
        browser.executeJavaScript("alert('Saved'); var step = 'alert closed';");
        Window alert = FXThread.dialog("Alert");
        assertEquals("Saved", FXThread.call(() -> ((Label) alert.getScene().getRoot()
                .lookup(".label")).getText()));
        FXThread.press(alert, "OK");
        await(() -> step(browser).equals("alert closed"));

        // The print dialog shows the page's @page settings (points); Cancel cancels the job.
        browser.executeJavaScript("print(); step = 'print returned';");
        Window print = FXThread.dialog("Print");
        String shown = FXThread.call(() -> {
            StringBuilder text = new StringBuilder();
            for (Node combo : print.getScene().getRoot().lookupAll(".combo-box")) {
                text.append(((ComboBox<?>) combo).getValue()).append(' ');
            }
            for (Node field : print.getScene().getRoot().lookupAll(".text-field")) {
                text.append(((TextField) field).getText()).append(' ');
            }
            return text.toString();
        });
        // (printer,) layout, colour, paper, margins; copies, pages, top, bottom, left, right
        assertTrue(shown.endsWith(" Landscape Color DEFAULT Custom 1 1 1 72 72 36 36 "), shown);
        FXThread.press(print, "Cancel");
        await(() -> step(browser).equals("print returned"));
        // Cancel must reach the page as PrintStatus.CANCEL, and print() then returns.
        assertEquals(PrintStatus.CANCEL, printed.get());

        // A right press shows the page's context menu; its "Select all" selects the page.
        Node canvas = ((LightWeightWidget) view.getChildren().get(0)).getChildren().get(0);
        FXThread.run(() -> Event.fireEvent(canvas,
                mouse(MouseEvent.MOUSE_PRESSED, MouseButton.SECONDARY)));
        AtomicReference<MenuItem> selectAll = new AtomicReference<>();
        await(() -> FXThread.call(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof ContextMenu) {
                    // The fifth item, index 4, of the default menu is checked to be "Select all".
                    selectAll.set(((ContextMenu) window).getItems().get(4));
                }
            }
            return selectAll.get() != null;
        }));
        assertEquals("Select all", selectAll.get().getText());
        FXThread.run(selectAll.get()::fire);
        await(() -> browser.getSelectedText().equals("Hi"));

        FXThread.run(stage::close);
        browser.dispose();
    }

    private static String step(Browser browser) {
        // String() gives text even before step is set, so polling never reads a non-string.
        return browser.executeJavaScriptAndReturnValue("String(window.step)").getStringValue();
    }

    private static MouseEvent mouse(javafx.event.EventType<MouseEvent> type, MouseButton button) {
        boolean primary = button == MouseButton.PRIMARY;
        boolean secondary = button == MouseButton.SECONDARY;
        // Position (40, 30) in the node, (140, 130) on screen. A press counts one click and a move
        // none. A right press also sets the popup trigger that opens the context menu.
        return new MouseEvent(type, 40, 30, 140, 130, button, primary || secondary ? 1 : 0, false,
                false, false, false, primary, false, secondary, false, secondary, false, null);
    }
}

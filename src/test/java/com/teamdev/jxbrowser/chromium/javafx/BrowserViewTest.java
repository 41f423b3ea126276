package com.teamdev.jxbrowser.chromium.javafx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.chromium.BehindLicence;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.javafx.internal.LightWeightWidget;

import java.util.concurrent.Callable;

import javafx.event.Event;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * Job B10 through the real view, the library and the Chromium stand-in (under a display): the
 * view sends its size and gets a blank frame of that size painted; its focus, keys and clicks
 * reach the page; the page's cursor and tooltip show on the view.
 */
class BrowserViewTest {

    @Test
    void showsThePageAndForwardsInput() throws Exception {
        BehindLicence.start();
        FXThread.start();
        Browser browser = new Browser();
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadHTML(
                "<body title='Greeting' style='cursor: pointer'>Hello</body>"), 20);
        BrowserView view = FXThread.call(() -> new BrowserView(browser));
        Stage stage = FXThread.call(() -> {
            Stage window = new Stage();
            window.setScene(new Scene(view, 320, 200, Color.GRAY));
            window.show();
            return window;
        });
        LightWeightWidget widget = (LightWeightWidget) view.getChildren().get(0);
        Node canvas = widget.getChildren().get(0);

        // The stand-in answered the view's size with a white frame, which the view painted.
        await(() -> widget.getImage() != null && widget.getImage().getWidth() == 320
                && widget.getImage().getHeight() == 200);
        await(() -> FXThread.call(() -> view.snapshot(null, null).getPixelReader()
                .getArgb(160, 100)) == 0xFFFFFFFF);

        // Ctrl+A on the focused view selects the page; a left press collapses the selection.
        FXThread.run(view::requestFocus);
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
            Tooltip tooltip = (Tooltip) canvas.getProperties().get("javafx.scene.control.Tooltip");
            return tooltip != null && tooltip.getText().equals("Greeting");
        }));

        FXThread.run(stage::close);
        browser.dispose();
    }

    private static MouseEvent mouse(javafx.event.EventType<MouseEvent> type, MouseButton button) {
        boolean primary = button == MouseButton.PRIMARY;
        return new MouseEvent(type, 40, 30, 140, 130, button, primary ? 1 : 0, false, false, false,
                false, primary, false, false, false, false, false, null);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }
}

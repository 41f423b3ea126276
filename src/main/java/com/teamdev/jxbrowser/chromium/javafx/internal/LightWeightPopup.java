/*
 * Shows a browser popup as a JavaFX Popup placed relative to the widget view it belongs to. show
 * finds the popup's browser channel, builds a view for it and registers a PopupChannelListener. It
 * then positions and opens the window on the JavaFX thread. It also installs listeners that close
 * the popup when the owner window moves, the widget view loses focus, or the view is scrolled.
 * dispose only sends the browser a dispose message; PopupChannelListener hides the window and
 * removes the listeners once the channel is removed.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DisposePopupMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

import java.awt.Rectangle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Popup;
import javafx.stage.Window;

public class LightWeightPopup {
    private final int channelId;
    /**
     * Popup rectangle relative to the widget view's top-left corner on screen; its width and
     * height become the minimum size of the hosting pane.
     */
    private final Rectangle bounds;

    final LightWeightWidgetView widgetView;
    LightWeightWidgetView popupView;
    Popup popup;
    private Channel channel;
    /**
     * These three are package-visible so that PopupChannelListener can detach them from the window
     * position, the focus property and scroll events.
     */
    final PositionListener positionListener;
    final FocusListener focusListener;
    final ScrollDisposeHandler scrollDisposeHandler;

    private final LightWeightPopup.MouseEventConsumer mouseEventConsumer;
    private final LightWeightPopup.KeyEventConsumer keyEventConsumer;
    private final LightWeightPopup.ScrollEventConsumer scrollEventConsumer;

    public LightWeightPopup(LightWeightWidgetView widgetView, int channelId, Rectangle bounds) {
        this.widgetView = widgetView;
        this.channelId = channelId;
        this.bounds = bounds;
        this.focusListener = new FocusListener();
        this.positionListener = new PositionListener();
        this.scrollDisposeHandler = new ScrollDisposeHandler();
        this.mouseEventConsumer = new MouseEventConsumer();
        this.keyEventConsumer = new KeyEventConsumer();
        this.scrollEventConsumer = new ScrollEventConsumer();
    }

    public void dispose() {
        // Sends nothing once the channel is closed, or if show never obtained a channel, so
        // repeated triggers such as several window-move events stay harmless.
        if (channel != null && !channel.isClosed()) {
            popupView.hideRenderView();
            popupView.removeEventHandler(MouseEvent.ANY, mouseEventConsumer);
            popupView.removeEventHandler(KeyEvent.ANY, keyEventConsumer);
            popupView.removeEventHandler(ScrollEvent.ANY, scrollEventConsumer);
            channel.send(new DisposePopupMessage(MessageUIDGenerator.generate()));
        }
    }

    public void show() {
        final IPC ipc = widgetView.getIPC();
        if (!ipc.hasChannel(channelId, ChannelType.Browser)) {
            ipc.waitChannel(channelId, ChannelType.Browser);
        }
        channel = ipc.getChannel(channelId, ChannelType.Browser);
        // Without a channel, nothing is shown and no handlers or listeners are installed.
        if (channel == null) {
            return;
        }
        this.popupView = new LightWeightWidgetView(ipc, channel);

        // Consuming every mouse, key and scroll event on the popup view stops them from bubbling
        // to parent nodes.
        this.popupView.addEventHandler(MouseEvent.ANY, mouseEventConsumer);
        this.popupView.addEventHandler(KeyEvent.ANY, keyEventConsumer);
        this.popupView.addEventHandler(ScrollEvent.ANY, scrollEventConsumer);

        final long id = channel.getChannelId();
        ipc.addIPCChannelListener(new PopupChannelListener(this, id, ipc));
        Platform.runLater(new Runnable() {
            public void run() {
                Window window = null;
                Scene scene = null;
                if ((scene = widgetView.getScene()) != null) {
                    window = scene.getWindow();
                }
                // Without a window the popup can't be shown, so positioning and the dismiss
                // listeners are skipped.
                if (window == null) {
                    return;
                }
                Bounds screenBounds = widgetView.localToScreen(widgetView.getBoundsInLocal());
                Point2D position = new Point2D(screenBounds.getMinX(), screenBounds.getMinY());
                // Converts to screen coordinates. With the widget view's top-left at screen (100,
                // 200) and bounds at (10, 20), the popup opens at (110, 220). Fractions are
                // truncated by the int cast.
                int x = (int) (bounds.x + position.getX());
                int y = (int) (bounds.y + position.getY());

                StackPane pane = new StackPane();

                pane.getChildren().add(popupView);
                pane.setMinWidth(bounds.width);
                pane.setMinHeight(bounds.height);

                // The widget view ignores Enter while the popup is open; PopupChannelListener sets
                // this back to false.
                widgetView.setIgnoreEnterKey(true);

                window.xProperty().addListener(positionListener);
                window.yProperty().addListener(positionListener);

                widgetView.focusedProperty().addListener(focusListener);

                widgetView.addEventHandler(ScrollEvent.SCROLL, scrollDisposeHandler);
                popup = new Popup();
                popup.getContent().add(pane);
                popup.show(window, x, y);
            }
        });
    }

    final class PositionListener implements ChangeListener<Number> {
        @Override
        public void changed(
                ObservableValue<? extends Number> ov,
                Number old_val,
                Number new_val
        ) {
            dispose();
        }
    }

    final class FocusListener implements ChangeListener<Boolean> {

        @Override
        public void changed(
                ObservableValue<? extends Boolean> ov,
                Boolean oldValue,
                Boolean newValue
        ) {
            // Only focus loss closes the popup; gaining focus is ignored.
            if (!newValue) {
                dispose();
            }
        }

    }

    final class ScrollDisposeHandler implements EventHandler<ScrollEvent> {


        @Override
        public void handle(ScrollEvent event) {
            dispose();
        }

    }

    static final class MouseEventConsumer implements EventHandler<MouseEvent> {

        @Override
        public void handle(MouseEvent event) {
            event.consume();
        }
    }

    static final class KeyEventConsumer implements EventHandler<KeyEvent> {

        @Override
        public void handle(KeyEvent event) {
            event.consume();
        }
    }

    static final class ScrollEventConsumer implements EventHandler<ScrollEvent> {

        @Override
        public void handle(ScrollEvent event) {
            event.consume();
        }
    }
}

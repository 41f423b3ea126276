/*
 * Each popup request gets a container whose insertBrowser queues the window's construction on the
 * JavaFX application thread, so the browser can be handed in from any thread. The stage's close
 * request and the browser's dispose listener tie the two lifetimes together in both directions.
 * The AWT Rectangle only carries the suggested bounds.
 */
package com.teamdev.jxbrowser.chromium.javafx;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.PopupContainer;
import com.teamdev.jxbrowser.chromium.PopupHandler;
import com.teamdev.jxbrowser.chromium.PopupParams;
import com.teamdev.jxbrowser.chromium.events.DisposeEvent;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;

import java.awt.Rectangle;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * A {@link PopupHandler} that shows every popup browser in a new JavaFX window holding a
 * {@link BrowserView}. Closing the window disposes the popup browser, and disposing the browser
 * (for example by window.close() in the page) closes the window.
 */
public class DefaultPopupHandler implements PopupHandler {
    /**
     * These are used when the page gives a width or height that is not positive; a 0 x 0 request
     * opens an 800 x 600 window.
     */
    private static final int DEFAULT_WIDTH = 800;
    private static final int DEFAULT_HEIGHT = 600;

    @Override
    public PopupContainer handlePopup(PopupParams params) {
        return new PopupContainer() {
            @Override
            public void insertBrowser(final Browser browser, final Rectangle initialBounds) {
                // A Stage has to be created on the JavaFX application thread, and insertBrowser
                // itself may run on another thread.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // The page may leave the size out, then the window gets the default one.
                        int width = initialBounds.width > 0 ? initialBounds.width : DEFAULT_WIDTH;
                        int height = initialBounds.height > 0 ? initialBounds.height : DEFAULT_HEIGHT;
                        final Stage stage = new Stage();
                        stage.setScene(new Scene(new BrowserView(browser), width, height));
                        // The position is left to JavaFX only when neither coordinate is positive.
                        // A request for (0, 120) still sets both coordinates, so x becomes 0 and y
                        // becomes 120.
                        if (initialBounds.x > 0 || initialBounds.y > 0) {
                            stage.setX(initialBounds.x);
                            stage.setY(initialBounds.y);
                        }
                        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                            @Override
                            public void handle(WindowEvent event) {
                                // When the user closes the window, the popup browser ends with it.
                                browser.dispose();
                            }
                        });
                        browser.addDisposeListener(new DisposeListener<Browser>() {
                            @Override
                            public void onDisposed(DisposeEvent<Browser> event) {
                                // The dispose event may arrive off the JavaFX thread, so the stage
                                // is closed through a queued task.
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        stage.close();
                                    }
                                });
                            }
                        });
                        stage.show();
                    }
                });
            }
        };
    }
}

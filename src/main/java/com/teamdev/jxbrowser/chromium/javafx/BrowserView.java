package com.teamdev.jxbrowser.chromium.javafx;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.InputEventsHandler;
import com.teamdev.jxbrowser.chromium.events.DisposeEvent;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.events.GestureEvent;
import com.teamdev.jxbrowser.chromium.javafx.internal.Widget;
import com.teamdev.jxbrowser.chromium.javafx.internal.WidgetFactory;

import javafx.application.Platform;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.StackPane;

/**
 * {@link BrowserView} allows you to display web page loaded into some {@link Browser} as a JavaFX component.
 * <p/>
 * When the underlying {@link Browser} is disposed, the widget of this view is disposed as well.
 */
public class BrowserView extends StackPane {
    private final Widget widget;
    private final Browser browser;

    /**
     * Creates BrowserView with new {@link Browser}.
     */
    public BrowserView() {
        this(new Browser());
    }

    /**
     * Constructs new {@link BrowserView} for the specified <code>browser</code>.
     *
     * @param browser browser.
     */
    public BrowserView(Browser browser) {
        // The dispose listener is registered before the widget exists, but it only reads widget
        // when the browser is disposed.
        this.browser = browser;

        this.browser.addDisposeListener(new BrowserDisposeListener());

        // The widget is created on the calling thread, while adding it to the scene graph may be
        // deferred.
        this.widget = WidgetFactory.create(browser);

        // The scene graph is modified on the JavaFX application thread only.

        Runnable addNodeTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the JavaFX application thread, either immediately or later, so
                // getChildren() may stay empty until the queued task runs.
                getChildren().add(widget);
            }
        };

        // When called off the FX thread the node is added asynchronously; code that reads the
        // children right after construction may not see the widget yet.
        if (Platform.isFxApplicationThread()) {
            addNodeTask.run();
        } else {
            Platform.runLater(addNodeTask);
        }

        // Existing handlers are kept; defaults are only installed where none is set, so a handler
        // set before this constructor is never replaced.
        if (browser.getDialogHandler() == null) {
            browser.setDialogHandler(new DefaultDialogHandler(widget));
        }

        if (browser.getPopupHandler() == null) {
            browser.setPopupHandler(new DefaultPopupHandler());
        }

        if (browser.getDownloadHandler() == null) {
            browser.setDownloadHandler(new DefaultDownloadHandler(widget));
        }
        
        if (browser.getPrintHandler() == null) {
        	browser.setPrintHandler(new DefaultPrintHandler(widget));
        }
        
        if (browser.getContextMenuHandler() == null) {
        	browser.setContextMenuHandler(new DefaultContextMenuHandler(widget));
        }
    }

    /**
     * Returns {@link Browser} displayed in this {@link BrowserView}.
     *
     * @return the {@link Browser} object displayed in this {@link BrowserView}.
     */
    public Browser getBrowser() {
        return browser;
    }

    /**
     * Sets a {@link InputEventsHandler} for handling low-level keyboard events.
     *
     * @param keyEventsHandler an instance of the {@link InputEventsHandler} for handling low-level
     *                         keyboard events.
     */
    public void setKeyEventsHandler(InputEventsHandler<KeyEvent> keyEventsHandler) {
        widget.setKeyEventsHandler(keyEventsHandler);
    }

    /**
     * Sets a {@link InputEventsHandler} for handling low-level mouse events.
     *
     * @param mouseEventsHandler an instance of the {@link InputEventsHandler} for handling low-level
     *                           mouse events.
     */
    public void setMouseEventsHandler(InputEventsHandler<MouseEvent> mouseEventsHandler) {
        widget.setMouseEventsHandler(mouseEventsHandler);
    }

    /**
     * Sets a {@link InputEventsHandler} for handling low-level gesture events.
     *
     * @param gestureEventsHandler an instance of {@link InputEventsHandler} for handling low-level
     *                           gesture events.
     */
    public void setGestureEventsHandler(InputEventsHandler<GestureEvent> gestureEventsHandler) {
        widget.setGestureEventsHandler(gestureEventsHandler);
    }

    /**
     * Sets a {@link InputEventsHandler} for handling low-level scroll events.
     *
     * @param scrollEventsHandler an instance of the {@link InputEventsHandler} for handling low-level
     *                            scroll events.
     */
    public void setScrollEventsHandler(InputEventsHandler<ScrollEvent> scrollEventsHandler) {
        widget.setScrollEventsHandler(scrollEventsHandler);
    }

    /**
     * Allows to enable or disable drag and drop support.
     *
     * @param enabled if <code>true</code> then Drag-N-Drop support is enabled,
     *                if <code>false</code> then Drag-N-Drop support is disabled.
     */
    public void setDragAndDropEnabled(boolean enabled) {
        widget.setDragAndDropEnabled(enabled);
    }

    /**
     * Checks if Drag-N-Drop support is enabled or disabled.
     *
     * @return if <code>true</code> then Drag-N-Drop support is enabled,
     * if <code>false</code> then Drag-N-Drop support is disabled.
     */
    public boolean isDragAndDropEnabled() {
        return widget.isDragAndDropEnabled();
    }

    @Override
    public void requestFocus() {
        // Focuses the view itself first, then passes focus on to the embedded widget.
        super.requestFocus();
        widget.requestFocus();
    }

    /**
     * Disposing the browser disposes the widget, but the widget stays in the scene graph.
     */
    final class BrowserDisposeListener implements DisposeListener<Browser> {
        @Override
        public final void onDisposed(DisposeEvent<Browser> event) {
            // May run on whatever thread disposes the browser, not necessarily the FX thread.
            widget.dispose();
        }
    }
}

/*
 * Hosts a browser as a JavaFX node and forwards input, bounds, focus, image and tooltip calls to a
 * LightWeightWidgetView for the browser channel. When the browser reports a fullscreen widget, a
 * second view for the fullscreen channel replaces the normal one among the node's children. Until
 * FullscreenWidgetChannelListener puts the normal view back, currentView sends those calls to the
 * fullscreen view. Drag and drop, device scale and the input event handler setters always use the
 * normal view.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.EditorCommand;
import com.teamdev.jxbrowser.chromium.InputEventsHandler;
import com.teamdev.jxbrowser.chromium.events.GestureEvent;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.MacShortcutSupport;
import com.teamdev.jxbrowser.chromium.internal.ReflectionUtil;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShowFullscreenWidgetMessage;

import java.awt.Rectangle;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

public class LightWeightWidget extends Widget {
	final LightWeightWidgetView view;

	/**
	 * Non-null only while fullscreen; it is set and cleared on the JavaFX thread.
	 */
	LightWeightWidgetView fullscreenView;

	public LightWeightWidget(Browser browser) {
        // Obtains the IPC and channel by invoking the browser's getIPC and getChannel methods
        // reflectively.
        this(
                (IPC) ReflectionUtil.invokeMethod(browser, "getIPC"),
                (Channel) ReflectionUtil.invokeMethod(browser, "getChannel")
        );
        // On macOS the view also hands key presses to a handler that turns known shortcuts into
        // editor commands.
        if (Environment.isMac()) {
            view.setMacShortcutSupport(new MacShortcutHandler(browser));
        }
	}

	static final class MacShortcutHandler implements MacShortcutSupport {

        private final Browser browser;

        MacShortcutHandler(Browser browser) {
            this.browser = browser;
        }

        @Override
        public void handleKeyPress(Object object) {
            final KeyEvent keyEvent = (KeyEvent) object;
            EditorCommand command;
            // A null command means the key press is not a mapped shortcut, so nothing runs. A
            // matched command runs in the focused frame.
            if ((command = MacShortcutsCommandFactory.create(keyEvent)) != null) {
                browser.executeCommand(Browser.FOCUSED_FRAME_ID, command, null);
            }
        }
	}

	public LightWeightWidget(IPC ipc, Channel channel) {
        super(ipc, channel);
		this.view = new LightWeightWidgetView(ipc, channel);
        // JavaFX scene graph changes belong on the JavaFX application thread, so adding the view
        // is posted there.
        Platform.runLater(new Runnable() {
            public void run() {
                getChildren().add(LightWeightWidget.this.view);
            }
        });
		this.view.getChannel().addChannelListener(new ChannelAdapter() {
			public void onMessageReceived(Message message) {
				if (message.getType() == MessageType.OnShowFullscreenWidget) {
                    final OnShowFullscreenWidgetMessage msg = (OnShowFullscreenWidgetMessage) message;

                    final LightWeightWidget widget = LightWeightWidget.this;

                    final int channelId = msg.getChannelId();

                    final IPC ipc = widget.view.getIPC();

                    // Looks up the fullscreen widget's browser channel, calling waitChannel first
                    // if it is not yet registered. If the channel still can't be found, the
                    // request is dropped.
                    if (!ipc.hasChannel(channelId, ChannelType.Browser)) {
                        ipc.waitChannel(channelId, ChannelType.Browser);
                    }

                    final Channel channel = ipc.getChannel(channelId, ChannelType.Browser);
                    if (channel == null) {
                        return;
                    }

                    // The restore listener is registered with this latch before the swap is
                    // posted. Its restore step awaits the latch, so it can't run before
                    // fullscreenView exists.
                    final CountDownLatch latch = new CountDownLatch(1);
                    ipc.addIPCChannelListener(new FullscreenWidgetChannelListener(widget, channelId, ipc, latch));
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            widget.fullscreenView = new LightWeightWidgetView(ipc, channel);
                            widget.getChildren().remove(widget.view);
                            widget.getChildren().add(widget.fullscreenView);
                            latch.countDown();
                        }
                    });
				}
			}
		});
	}

    private LightWeightWidgetView currentView() {
        // Routes to the fullscreen view while one exists, otherwise to the normal view.
        return fullscreenView == null ? view : fullscreenView;
    }

	public void dispose() {
        // When fullscreen is active, both views are disposed, the fullscreen one first.
        if (fullscreenView != null) {
            fullscreenView.dispose();
        }
        view.dispose();
	}

	public void setKeyEventsHandler(InputEventsHandler<KeyEvent> handler) {
		this.view.setKeyEventsHandler(handler);
	}

	public void setMouseEventsHandler(InputEventsHandler<MouseEvent> handler) {
		this.view.setMouseEventsHandler(handler);
	}

	public void setScrollEventsHandler(InputEventsHandler<ScrollEvent> handler) {
		this.view.setScrollEventsHandler(handler);
	}

	public void setGestureEventsHandler(
			InputEventsHandler<GestureEvent> gestureEventInputEventsHandler
	) {
	}

	public void setBounds(Rectangle rectangle) {
        currentView().setBounds(rectangle);
	}

	public Image getImage() {
		return currentView().getImage();
	}

	@Override
	public void setDragAndDropEnabled(boolean enable) {
		view.setDragAndDropEnabled(enable);
	}

	@Override
	public boolean isDragAndDropEnabled() {
		return view.isDragAndDropEnabled();
	}

	public double getDeviceScaleFactor() {
		return view.getDeviceScaleFactor();
	}

	public void setToolTipText(String text) {
		currentView().setToolTipText(text);
	}

	public void focus() {
		currentView().focus();
	}

	public void unfocus() {
		currentView().unfocus();
	}

	public void forwardMouseWheelEvent(ScrollEvent event) {
		currentView().forwardMouseWheelEvent(event);
	}

	public void forwardMouseEvent(MouseEvent event) {
		currentView().forwardMouseEvent(event);
	}

	public void forwardKeyEvent(KeyEvent event) {
		currentView().forwardKeyEvent(event);
	}
}

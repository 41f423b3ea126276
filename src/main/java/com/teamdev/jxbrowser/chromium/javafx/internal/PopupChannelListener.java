/*
 * Cleans up a LightWeightPopup once its browser channel is removed. It disposes the popup view at
 * once and unregisters itself from IPC. On the JavaFX thread it then hides the popup, restores
 * Enter handling, and detaches the scroll, window-position and focus listeners that show
 * installed.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCChannelAdapter;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.input.ScrollEvent;
import javafx.stage.Window;

final class PopupChannelListener extends IPCChannelAdapter {
	private long channelId;
	private IPC ipc;
	final LightWeightPopup popup;

	PopupChannelListener(LightWeightPopup popup, long channelId, IPC ipc) {
		this.popup = popup;
		this.channelId = channelId;
		this.ipc = ipc;
	}

	@Override
	public void onChannelRemoved(Channel channel) {
		final boolean isBrowserChanel = channel.getType() == ChannelType.Browser;
		final boolean isSameChanel = channel.getChannelId() == channelId;
		// Only removal of this popup's own Browser channel triggers cleanup.
		if (!isSameChanel || !isBrowserChanel) {
			return;
		}
		this.popup.popupView.dispose();

		this.ipc.removeIPCChannelListener(this);

		Platform.runLater(new Runnable() {
			public void run() {
				popup.popup.hide();

				popup.widgetView.setIgnoreEnterKey(false);

				popup.widgetView.removeEventHandler(ScrollEvent.SCROLL, popup.scrollDisposeHandler);

				Scene scene = null;
				Window window;
				// The window-position and focus listeners are removed only when the widget view
				// still has a scene and a window; otherwise cleanup stops after the scroll
				// handler.
				if ((scene = popup.widgetView.getScene()) == null) {
					return;
				}
				if ((window = scene.getWindow()) == null) {
					return;
				}
				window.yProperty().removeListener(popup.positionListener);
				window.xProperty().removeListener(popup.positionListener);

				popup.widgetView.focusedProperty().removeListener(popup.focusListener);
			}
		});
	}
}

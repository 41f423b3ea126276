package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCChannelAdapter;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.input.ScrollEvent;
import javafx.stage.Window;

/**
 * Tears down a LightWeightPopup's UI once its browser channel is removed.
 */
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
		// Every channel removal in the IPC reaches this listener, so only the popup's own browser
		// channel is handled.
		if (!isSameChanel || !isBrowserChanel) {
			return;
		}
		this.popup.popupView.dispose();

		// Unregistered at once so the teardown runs only one time.
		this.ipc.removeIPCChannelListener(this);

		Platform.runLater(new Runnable() {
			private PopupChannelListener listener;

			{
				this.listener = PopupChannelListener.this;
			}

			public void run() {
				this.listener.popup.popup.hide();

				this.listener.popup.widgetView.setIgnoreEnterKey(false);

				this.listener.popup.widgetView.removeEventHandler(ScrollEvent.SCROLL, this.listener.popup.scrollDisposeHandler);

				Scene scene = null;
				Window window;
				// If the owner has lost its scene or window, the position and focus listeners stay
				// attached.
				if ((scene = this.listener.popup.widgetView.getScene()) == null) {
					return;
				}
				if ((window = scene.getWindow()) == null) {
					return;
				}
				window.yProperty().removeListener(this.listener.popup.positionListener);
				window.xProperty().removeListener(this.listener.popup.positionListener);

				this.listener.popup.widgetView.focusedProperty().removeListener(this.listener.popup.focusListener);
			}
		});
	}
}

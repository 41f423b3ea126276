/*
 * Restores a LightWeightWidget's normal view after its fullscreen widget's browser channel goes
 * away. LightWeightWidget registers one listener per fullscreen request, together with a latch.
 * When the matching channel is removed, the listener unregisters itself from IPC. It then swaps
 * the fullscreen view back out on the JavaFX thread.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.LatchUtil;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCChannelAdapter;

import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

final class FullscreenWidgetChannelListener extends IPCChannelAdapter {
	private int channelId;
	private IPC ipc;
	final CountDownLatch latch;
	final LightWeightWidget widget;

	FullscreenWidgetChannelListener(LightWeightWidget widget, int channelId, IPC ipc, CountDownLatch latch) {
		this.widget = widget;
		this.channelId = channelId;
		this.ipc = ipc;
		this.latch = latch;
	}

	@Override
	public void onChannelRemoved(Channel channel) {
		final boolean isBrowserChanel = channel.getType() == ChannelType.Browser;
		final boolean isThisChanel = channel.getChannelId() == channelId;
		// Removals of other channel ids or non-Browser channels are ignored, so this IPC-wide
		// listener reacts only to its own channel.
		if (!isThisChanel || !isBrowserChanel) {
			return;
		}
		this.ipc.removeIPCChannelListener(this);

		Platform.runLater(new Runnable() {
			public void run() {
				// The latch is counted down only after fullscreenView has been added on the JavaFX
				// thread, so awaiting it keeps this restore from running while fullscreenView is
				// still null.
				LatchUtil.await(
						latch, new IllegalStateException("Fullscreen widget has not been created."));
				widget.fullscreenView.hideRenderView();
				widget.getChildren().remove(widget.fullscreenView);
				widget.getChildren().add(widget.view);
				// Clearing the field makes currentView route calls to the normal view again.
				widget.fullscreenView = null;
			}
		});
	}
}

/*
 * Abstract JavaFX StackPane base for browser views. It keeps the IPC connection and channel given
 * at construction, and subclasses reach them through protected getters. Subclasses must implement
 * disposal, setting handlers for key, mouse, scroll and gesture input, and enabling or querying
 * drag and drop.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.teamdev.jxbrowser.chromium.InputEventsHandler;
import com.teamdev.jxbrowser.chromium.events.GestureEvent;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;

import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.StackPane;

public abstract class Widget extends StackPane {
    /**
     * Both fields are final and set only in the constructor, so a widget stays tied to one IPC
     * connection and channel for its whole life.
     */
    private final IPC ipc;
    private final Channel channel;

    protected Widget(IPC ipc, Channel channel) {
        this.ipc = ipc;
        this.channel = channel;
    }

    protected IPC getIPC() {
        return ipc;
    }

    protected Channel getChannel() {
        return channel;
    }

    public abstract void dispose();

    public abstract void setKeyEventsHandler(InputEventsHandler<KeyEvent> handler);

    public abstract void setMouseEventsHandler(InputEventsHandler<MouseEvent> handler);

    public abstract void setScrollEventsHandler(InputEventsHandler<ScrollEvent> handler);

    public abstract void setGestureEventsHandler(InputEventsHandler<GestureEvent> handler);

    public abstract void setDragAndDropEnabled(boolean enabled);

    public abstract boolean isDragAndDropEnabled();
}

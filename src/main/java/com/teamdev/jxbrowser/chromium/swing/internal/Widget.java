/*
 * Abstract Swing component base that holds an IPC object and a Channel given at construction and
 * exposes them through protected getters. Subclasses supply disposal, installation of key, mouse
 * and gesture event handlers, and a drag-and-drop switch with its matching query.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.InputEventsHandler;
import com.teamdev.jxbrowser.chromium.events.GestureEvent;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public abstract class Widget extends JComponent {
    private final IPC ipc;
    private final Channel channel;

    /**
     * Both references are fixed for the widget's life and are not checked for null.
     */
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
    public abstract void setGestureEventsHandler(InputEventsHandler<GestureEvent> handler);
    public abstract void setDragAndDropEnabled(boolean enabled);
    public abstract boolean isDragAndDropEnabled();
}

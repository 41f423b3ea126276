/*
 * Shows a popup whose content comes over the Browser-type IPC channel with the given id, as a
 * heavyweight Swing popup placed relative to an owner widget. show() gets that channel, builds a
 * new LightWeightWidget on it, creates and shows the popup on the event dispatch thread, and adds
 * listeners so that wheel scrolling, loss of window focus, window moves or the owner being hidden
 * each call dispose(). dispose() only sends a DisposePopupMessage. Teardown happens when the IPC
 * layer reports the channel removed: the popup widget is disposed, every listener is unregistered
 * and the popup is hidden.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCChannelAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DisposePopupMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;

import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

public class LightWeightPopup {
    /**
     * Id of the Browser channel that carries the popup's content; bounds are offsets from the
     * owner widget's screen location, with the size used as the popup widget's preferred size.
     */
    private final int channelId;
    final LightWeightWidget widget;
    private final Rectangle bounds;
    final MouseWheelListener wheelListener;
    final DisposeOnFocusLoss focusListener;
    final DisposeOnMove moveListener;
    final DisposeOnHierarchyChange hierarchyListener;
    /**
     * Assigned later on the event dispatch thread; the show and hide runnables read it because
     * invokeLater runs them after the creating runnable.
     */
    Popup popup;
    private Channel channel;

    public LightWeightPopup(LightWeightWidget widget, int channelId, Rectangle bounds) {
        this.widget = widget;
        this.channelId = channelId;
        this.bounds = bounds;
        focusListener = new DisposeOnFocusLoss();
        moveListener = new DisposeOnMove();
        hierarchyListener = new DisposeOnHierarchyChange();
        wheelListener = new DisposeOnWheel();
    }

    /**
     * Only a request: nothing happens before show() has set the channel, or once it is closed, and
     * each call while open sends another message.
     */
    public void dispose() {
        if (channel != null && !channel.isClosed()) {
            channel.send(new DisposePopupMessage(MessageUIDGenerator.generate()));
        }
    }

    public void show() {
        final IPC ipcConnection = widget.getIPC();

        // If the channel is still missing after the wait, getChannel returns null and show()
        // returns without creating a popup or adding any listener.
        if (!ipcConnection.hasChannel(channelId, ChannelType.Browser)) {
            ipcConnection.waitChannel(channelId, ChannelType.Browser);
        }

        channel = ipcConnection.getChannel(channelId, ChannelType.Browser);
        if (channel == null) return;

        final LightWeightWidget popupWidget = new LightWeightWidget(ipcConnection, channel);
        popupWidget.setPreferredSize(bounds.getSize());
        // Example: owner at screen (100, 200) with bounds at (10, 30) places the popup at screen
        // (110, 230).
        Point screenLocation = widget.getLocationOnScreen();
        final int screenX = bounds.x + screenLocation.x, screenY = bounds.y + screenLocation.y;

        // Creates the heavyweight popup reflectively on the event dispatch thread
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    final PopupFactory popupFactory = PopupFactory.getSharedInstance();
                    Class cls = popupFactory.getClass();
                    // Climbs the superclass chain to PopupFactory itself, because
                    // getDeclaredMethod finds only methods declared on the exact class, and a
                    // shared factory may be a subclass.
                    while (!cls.isAssignableFrom(PopupFactory.class)) {
                        cls = cls.getSuperclass();
                    }
                    Method method = cls.getDeclaredMethod("getHeavyWeightPopup",
                            new Class[]{
                                    Component.class, Component.class, int.class,
                                    int.class});
                    // The method is not public, so access must be forced before invoke.
                    method.setAccessible(true);
                    popup = (Popup) method
                            .invoke(
                                    popupFactory, new Object[]{widget,
                                            popupWidget, screenX, screenY});
                } catch (Exception e) {
                    // A reflection failure is rethrown on the event dispatch thread and popup
                    // stays null.
                    throw new RuntimeException(e);
                }
            }
        });

        widget.addHierarchyListener(hierarchyListener);
        widget.addMouseWheelListener(wheelListener);

        final Window parentWindow = SwingUtilities.getWindowAncestor(widget);
        if (parentWindow != null) {
            parentWindow.addComponentListener(moveListener);
            parentWindow.addWindowFocusListener(focusListener);
        }

        // A final copy for the anonymous listener, whose own parameter named channel hides the
        // field.
        final Channel listenedChannel = channel;

        ipcConnection.addIPCChannelListener(new IPCChannelAdapter() {
            @Override
            public void onChannelRemoved(Channel channel) {
                // The listener hears about every removed channel, so it acts only on a Browser
                // channel with this popup's id.
                final boolean isSameType = channel.getType() == ChannelType.Browser;
                final boolean isSameChannel = channel.getChannelId() == listenedChannel.getChannelId();
                if (isSameChannel && isSameType) {
                    popupWidget.dispose();
                    // Unregisters itself so this teardown runs at most once.
                    ipcConnection.removeIPCChannelListener(this);

                    // Undoes everything show() registered on the owner widget and on the window it
                    // had then, even if the widget has left that window since.
                    widget.setSuppressEnter(false);
                    widget.removeMouseWheelListener(wheelListener);
                    widget.removeHierarchyListener(hierarchyListener);

                    if (parentWindow != null) {
                        parentWindow.removeComponentListener(moveListener);
                        parentWindow.removeWindowFocusListener(focusListener);
                    }

                    // Hiding is queued on the event dispatch thread, behind the runnables that
                    // created and showed the popup.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            popup.hide();
                        }
                    });
                }
            }
        });

        // Queued after the creating runnable, so popup is already set unless creation threw; enter
        // suppression on the owner stays on until the channel is removed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                widget.setSuppressEnter(true);
                popup.show();
            }
        });
    }

    final class DisposeOnFocusLoss extends WindowAdapter {
        @Override
        public void windowLostFocus(WindowEvent e) {
            dispose();
        }
    }

    final class DisposeOnMove extends ComponentAdapter {
        @Override
        public void componentMoved(ComponentEvent e) {
            dispose();
        }
    }

    final class DisposeOnHierarchyChange implements HierarchyListener {
        public void hierarchyChanged(HierarchyEvent e) {
            // Reacts only to showing-state changes, and only when the owner has become hidden, not
            // when it is shown again.
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                if (!widget.isShowing()) {
                    dispose();
                }
            }
        }
    }

    final class DisposeOnWheel implements MouseWheelListener {
        public void mouseWheelMoved(MouseWheelEvent e) {
            dispose();
        }
    }
}

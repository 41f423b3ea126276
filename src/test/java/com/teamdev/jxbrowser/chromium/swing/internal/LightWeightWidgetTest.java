/*
 * Tests for the Swing `LightWeightWidget`: how wheel events and Enter key presses become IPC
 * messages. A mocked `Channel` records the sent messages in a list. All widget work happens on the
 * Swing event thread through `invokeAndWait`, and the lists are read afterwards on the test
 * thread. The wheel test shows a real frame so that the widget has a position on screen.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardKeyboardMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardMouseWheelMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

/**
 * The Swing lightweight widget forwards wheel events with the pointer's position, and flags an Enter
 * key only while Enter is suppressed.
 */
class LightWeightWidgetTest {

    @Test
    void aWheelEventIsSentAtThePointerOnScreen() throws Exception {
        List<ForwardMouseWheelMessage> sent = new ArrayList<ForwardMouseWheelMessage>();
        Channel channel = mock(Channel.class);
        // Only wheel messages are kept; any other message the widget sends while it is shown is
        // ignored.
        Mockito.doAnswer(invocation -> {
            Message message = invocation.getArgument(0);
            if (message instanceof ForwardMouseWheelMessage) {
                sent.add((ForwardMouseWheelMessage) message);
            }
            return null;
        }).when(channel).send(Mockito.any(Message.class));

        // One-element arrays let the `invokeAndWait` lambdas hand values back to the test thread,
        // since locals captured by a lambda must be effectively final.
        JFrame[] frame = new JFrame[1];
        LightWeightWidget[] widget = new LightWeightWidget[1];
        Point[] origin = new Point[1];
        SwingUtilities.invokeAndWait(() -> {
            widget[0] = new LightWeightWidget(mock(IPC.class), channel);
            frame[0] = new JFrame();
            frame[0].add(widget[0]);
            frame[0].setBounds(50, 60, 300, 200);
            // `getLocationOnScreen` throws `IllegalComponentStateException` unless the component
            // is showing, so the frame must be visible before it is called.
            frame[0].setVisible(true);
        });
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The origin is read in the same task as the forward, so both use the same window
                // position.
                origin[0] = widget[0].getLocationOnScreen();
                // The arguments are: local (15, 25), no modifiers, a click count of 0, unit
                // scrolling, a scroll amount of 3 and a rotation of 1. `getUnitsToScroll` is
                // therefore 3 × 1 = 3.
                widget[0].forwardMouseWheelEvent(new MouseWheelEvent(widget[0], MouseWheelEvent.MOUSE_WHEEL,
                        0L, 0, 15, 25, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
            });

            assertEquals(1, sent.size());
            ForwardMouseWheelMessage message = sent.get(0);
            assertEquals(15, message.getX());
            assertEquals(25, message.getY());
            assertEquals(15, message.getWindowX());
            assertEquals(25, message.getWindowY());
            // The global position is the widget's screen origin plus the local point, e.g. origin
            // (58, 90) gives (73, 115).
            assertEquals(origin[0].x + 15, message.getGlobalX());
            assertEquals(origin[0].y + 25, message.getGlobalY());
            // a rotation toward the user (down) is sent negated
            assertEquals(-3, message.getUnitsToScroll());
            assertEquals(-1, message.getWheelRotation());
        } finally {
            // Dispose runs in `finally`, so a failed assertion does not leave the frame open for
            // later tests.
            SwingUtilities.invokeAndWait(() -> {
                widget[0].dispose();
                frame[0].dispose();
            });
        }
    }

    @Test
    void anEnterKeyIsFlaggedOnlyWhileEnterIsSuppressed() throws Exception {
        List<ForwardKeyboardMessage> sent = new ArrayList<ForwardKeyboardMessage>();
        Channel channel = mock(Channel.class);
        // `send` returns nothing, so the boolean from `List.add` is discarded.
        Mockito.doAnswer(invocation -> sent.add(invocation.getArgument(0)))
                .when(channel).send(Mockito.any(ForwardKeyboardMessage.class));

        SwingUtilities.invokeAndWait(() -> {
            LightWeightWidget widget = new LightWeightWidget(mock(IPC.class), channel);
            // The widget is never shown; `forwardKeyPressedEvent` is called directly with Enter
            // ('\n').
            widget.forwardKeyPressedEvent(new KeyEvent(widget, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_ENTER, '\n'));
            // Only the second press follows this call, so the two messages show Enter before and
            // after suppression.
            widget.setSuppressEnter(true);
            widget.forwardKeyPressedEvent(new KeyEvent(widget, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_ENTER, '\n'));
            widget.dispose();
        });

        assertEquals(2, sent.size());
        assertFalse(sent.get(0).isSystemKey());
        // The first press is sent unflagged and the second flagged, so the flag follows
        // `setSuppressEnter` rather than the key itself.
        assertTrue(sent.get(1).isSystemKey());
    }
}

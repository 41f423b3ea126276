/*
 * Checks that `LightWeightWidgetView` forwards JavaFX mouse events as `ForwardMouseMessage`s. A
 * mocked `Channel` records each message in send order. Press, release and move events are fired in
 * one FX task after the render view is shown. The test then checks the event id, the positions,
 * the button, the click count and the modifier mask of each message.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardMouseMessage;
import com.teamdev.jxbrowser.chromium.javafx.FXThread;

import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

/**
 * The lightweight view sends each mouse event it receives as a ForwardMouseMessage: the AWT event
 * id, the local and screen position, the AWT button, the click count and the AWT masks.
 */
class MouseForwardingTest {

    /**
     * Every event is at local (12, 34) and screen (112, 134). The primary-down flag is always
     * false here, so only the middle and secondary flags can add button masks.
     */
    private static MouseEvent mouse(EventType<MouseEvent> type, MouseButton button, int clicks,
                                    boolean shift, boolean middle, boolean secondary) {
        return new MouseEvent(type, 12, 34, 112, 134, button, clicks, shift, false, false, false,
                false, middle, secondary, false, false, false, null);
    }

    @Test
    void eachEventIsSentWithItsButtonAndModifiers() throws Exception {
        // This test class has no `@BeforeAll`, so it starts the toolkit itself; `start` does
        // nothing if it already ran.
        FXThread.start();
        List<ForwardMouseMessage> sent = new ArrayList<ForwardMouseMessage>();
        Channel channel = mock(Channel.class);
        // `send` returns nothing, so the boolean from `List.add` is discarded.
        Mockito.doAnswer(invocation -> sent.add(invocation.getArgument(0)))
                .when(channel).send(Mockito.any(ForwardMouseMessage.class));
        LightWeightWidgetView view = FXThread.call(() -> new LightWeightWidgetView(mock(IPC.class), channel));
        // `showRenderView` must come before the events, and all three run in a single FX task, so
        // the messages arrive in this order.
        FXThread.run(() -> {
            view.showRenderView();
            Event.fireEvent(view, mouse(MouseEvent.MOUSE_PRESSED, MouseButton.SECONDARY, 2, true, false, true));
            Event.fireEvent(view, mouse(MouseEvent.MOUSE_RELEASED, MouseButton.MIDDLE, 1, false, false, false));
            Event.fireEvent(view, mouse(MouseEvent.MOUSE_MOVED, MouseButton.NONE, 0, false, false, false));
        });
        // Called from the test thread. The messages were already recorded, because `run` waited
        // for the FX task to finish.
        view.dispose();

        assertEquals(3, sent.size());
        ForwardMouseMessage press = sent.get(0);
        assertEquals(java.awt.event.MouseEvent.MOUSE_PRESSED, press.getEventType());
        assertEquals(12, press.getX());
        assertEquals(34, press.getY());
        // The window position equals the local position (12, 34), while the global position comes
        // from the event's screen coordinates.
        assertEquals(12, press.getWindowX());
        assertEquals(34, press.getWindowY());
        assertEquals(112, press.getGlobalX());
        assertEquals(134, press.getGlobalY());
        assertEquals(java.awt.event.MouseEvent.BUTTON3, press.getButton());
        assertEquals(2, press.getClickCount());
        // Shift plus the secondary-down flag gives `SHIFT_DOWN_MASK | BUTTON3_DOWN_MASK`. The
        // event's own button number comes separately through `getButton`.
        assertEquals(InputEvent.SHIFT_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK, press.getModifiers());
        assertEquals(java.awt.event.MouseEvent.MOUSE_RELEASED, sent.get(1).getEventType());
        assertEquals(java.awt.event.MouseEvent.BUTTON2, sent.get(1).getButton());
        // The release names the middle button but has no button-down flags and no shift, so its
        // mask is 0. The mask reflects what is held, not which button changed.
        assertEquals(0, sent.get(1).getModifiers());
        assertEquals(java.awt.event.MouseEvent.MOUSE_MOVED, sent.get(2).getEventType());
        // `MouseButton.NONE` on a move maps to `NOBUTTON`.
        assertEquals(java.awt.event.MouseEvent.NOBUTTON, sent.get(2).getButton());
    }
}

/*
 * Checks that `LightWeightWidgetView` turns the JavaFX key and scroll events fired at it into IPC
 * messages. A mocked `Channel` collects every keyboard and mouse-wheel message passed to `send`
 * into two lists. Before each test a new view is built and its render view shown on the FX thread;
 * after each test the view is disposed. The tests then fire events synchronously through
 * `Event.fireEvent` and assert on what was collected.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardKeyboardMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardMouseWheelMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.javafx.FXThread;

import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.ScrollEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

/**
 * The lightweight view forwards the key events it receives over its channel.
 */
class LightWeightWidgetViewTest {
    /**
     * Keyboard messages in send order. The list is rebuilt with each test instance, so no test
     * sees another test's messages.
     */
    private final List<ForwardKeyboardMessage> sent = new ArrayList<ForwardKeyboardMessage>();
    private final List<ForwardMouseWheelMessage> wheels = new ArrayList<ForwardMouseWheelMessage>();
    /**
     * A fresh view for each test, created in `createView` and disposed in `disposeView`.
     */
    private LightWeightWidgetView view;

    @BeforeAll
    static void startToolkit() {
        // The toolkit must run before `createView` posts work to the FX thread.
        FXThread.start();
    }

    @BeforeEach
    void createView() throws Exception {
        Channel channel = mock(Channel.class);
        // Any message type is accepted, but only keyboard and wheel messages are recorded;
        // everything else the view sends is ignored.
        Mockito.doAnswer(invocation -> {
            Message message = invocation.getArgument(0);
            if (message instanceof ForwardKeyboardMessage) {
                sent.add((ForwardKeyboardMessage) message);
            }
            if (message instanceof ForwardMouseWheelMessage) {
                wheels.add((ForwardMouseWheelMessage) message);
            }
            return null;
        }).when(channel).send(Mockito.any(Message.class));
        // The view is a JavaFX node, so it is built on the FX thread. `call` hands it back to the
        // test thread.
        view = FXThread.call(() -> new LightWeightWidgetView(mock(IPC.class), channel));
        // The view is shown before any event is fired; every test below assumes this has been
        // done.
        FXThread.run(() -> view.showRenderView());
    }

    @AfterEach
    void disposeView() {
        view.dispose();
    }

    /**
     * Fires pressed, typed and released in one FX task, so nothing else on the FX thread runs
     * between the three events, just as in a real keystroke.
     */
    private void type(KeyCode code, String character) throws Exception {
        FXThread.run(() -> {
            Event.fireEvent(view, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false));
            Event.fireEvent(view, new KeyEvent(KeyEvent.KEY_TYPED, character, "", KeyCode.UNDEFINED, false, false, false, false));
            Event.fireEvent(view, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", code, false, false, false, false));
        });
    }

    @Test
    void aTypedTabAfterATabPressIsForwarded() throws Exception {
        // A typed Tab that follows a Tab press counts as part of a keystroke and is sent along
        // with it.
        type(KeyCode.TAB, "\t");

        assertEquals(3, sent.size());
        assertEquals(java.awt.event.KeyEvent.KEY_PRESSED, sent.get(0).getEventType());
        // 0x09 is the Windows key code for Tab, derived from `KeyCode.TAB`.
        assertEquals(0x09, sent.get(0).getWindowsKeyCode());
        assertEquals(java.awt.event.KeyEvent.KEY_TYPED, sent.get(1).getEventType());
        assertEquals('\t', sent.get(1).getKeyChar());
        assertEquals(java.awt.event.KeyEvent.KEY_RELEASED, sent.get(2).getEventType());
    }

    @Test
    void aTypedTabWithoutATabPressIsDropped() throws Exception {
        // A lone typed Tab with no Tab press before it is expected to produce no message at all.
        FXThread.run(() -> Event.fireEvent(view,
                new KeyEvent(KeyEvent.KEY_TYPED, "\t", "", KeyCode.UNDEFINED, false, false, false, false)));

        assertEquals(0, sent.size());
    }

    @Test
    void aTypedLetterCarriesItsCharacter() throws Exception {
        type(KeyCode.A, "a");

        assertEquals(3, sent.size());
        // The key code comes from the press event and the character from the typed event: pressing
        // `A` gives 0x41, typing gives 'a'.
        assertEquals(0x41, sent.get(0).getWindowsKeyCode());
        assertEquals('a', sent.get(1).getKeyChar());
    }

    @Test
    void aScrollIsSentAsAWheelEventAtThePointer() throws Exception {
        // A scroll at local (15, 25) and screen (115, 225) with a vertical delta of 40 and no
        // horizontal delta. The text-scroll units are `NONE`, so only the pixel delta is available
        // to convert.
        ScrollEvent scroll = new ScrollEvent(ScrollEvent.SCROLL, 15, 25, 115, 225, false, false, false, false,
                false, false, 0, 40, 0, 40, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null);
        FXThread.run(() -> Event.fireEvent(view, scroll));

        assertEquals(1, wheels.size());
        ForwardMouseWheelMessage message = wheels.get(0);
        assertEquals(15, message.getX());
        assertEquals(25, message.getY());
        // The window position equals the local one, so the view itself counts as the window
        // origin.
        assertEquals(15, message.getWindowX());
        assertEquals(25, message.getWindowY());
        assertEquals(115, message.getGlobalX());
        assertEquals(225, message.getGlobalY());
        // a delta of 40 scrolls 3 units up
        assertEquals(3, message.getUnitsToScroll());
        // A positive delta gives a rotation of +1, not the 40-pixel delta itself.
        assertEquals(1, message.getWheelRotation());
    }
}

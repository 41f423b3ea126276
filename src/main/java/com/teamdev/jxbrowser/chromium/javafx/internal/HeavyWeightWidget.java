/*
 * The native frame's life follows this node in the scene graph. The scene, window and showing
 * listeners decide when the frame is attached to a window handle, and the bounds listener resends
 * the frame's geometry whenever the node or its window moves or resizes. Channel messages bring
 * focus changes and input back; input is turned into JavaFX or gesture events for the handlers,
 * and their answers are stored in the message. HeavyWeightWidgets holds every attached widget, so
 * that on Windows a focus report clears focus in the other frames. dispose removes all listeners
 * and detaches the frame.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.sun.javafx.scene.NodeHelper;
import com.sun.javafx.scene.traversal.Direction;
import com.sun.javafx.scene.traversal.TraversalMethod;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.InputEventsHandler;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.events.GestureDevice;
import com.teamdev.jxbrowser.chromium.events.GestureEvent;
import com.teamdev.jxbrowser.chromium.events.GestureType;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.NativeModifiers;
import com.teamdev.jxbrowser.chromium.internal.ReflectionUtil;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FrameAttachMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FrameFocusMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FrameMovedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FrameSetBoundsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHandleGestureEventMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHandleKeyEventMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHandleMouseEventMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTakeFocusMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetDragDropEnabledMessage;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.stage.Window;

/**
 * JavaFX node that hosts the browser's native frame in its window and keeps the frame's
 * attachment, bounds and focus in step with the node. Input goes to the native frame, which asks
 * the installed handlers whether to consume each event.
 */
public class HeavyWeightWidget extends Widget {
    private static final Logger logger = LoggerProvider.getBrowserLogger();

    /**
     * Maps native key codes to JavaFX KeyCode values for pressed and released events.
     */
    private final NativeKeyCodes keyCodes = new NativeKeyCodes();
    /**
     * Builds JavaFX mouse and scroll events from the coordinates in incoming mouse messages.
     */
    private final MouseEventsProducer mouseEventsProducer = new MouseEventsProducer();
    /**
     * The listeners are kept as fields so that the same instances can be removed later.
     * boundsListener is shared by the layout bounds, the scene transform and the window's x and y.
     */
    private final ChannelListener channelListener = new ChannelMessageListener();
    private final InvalidationListener boundsListener = new BoundsListener();
    private final ChangeListener<Scene> sceneListener = new SceneChangeListener();
    private final ChangeListener<Window> windowListener = new WindowChangeListener();
    private final ChangeListener<Boolean> showingListener = new ShowingListener();
    private final ChangeListener<Boolean> focusListener = new FocusListener();

    /**
     * This is the window being observed; it is null while the node has no scene or the scene has
     * no window.
     */
    private Window window;
    /**
     * True once the frame has a parent handle; setAttached relies on it to ignore repeated attach
     * or detach requests.
     */
    private boolean attached;
    /**
     * setDragAndDropEnabled stores this before checking the channel, so the state is kept even
     * when a closed channel sends nothing.
     */
    private boolean dragAndDropEnabled;
    /**
     * Any handler may be null; the matching messages then keep their handled state untouched.
     */
    private InputEventsHandler<KeyEvent> keyEventsHandler;
    private InputEventsHandler<MouseEvent> mouseEventsHandler;
    private InputEventsHandler<ScrollEvent> scrollEventsHandler;
    private InputEventsHandler<GestureEvent> gestureEventsHandler;

    /**
     * Takes the IPC and the channel from the browser by reflectively calling its getIPC and
     * getChannel methods.
     */
    public HeavyWeightWidget(Browser browser) {
        this(
                (IPC) ReflectionUtil.invokeMethod(browser, "getIPC"),
                (Channel) ReflectionUtil.invokeMethod(browser, "getChannel")
        );
    }

    /**
     * Only node properties get listeners here; setWindow adds the window's listeners later, once
     * the scene listener reports a scene.
     */
    public HeavyWeightWidget(IPC ipc, Channel channel) {
        super(ipc, channel);
        // The same system property as the lightweight view; it is sent again on every attach.
        dragAndDropEnabled = Boolean.valueOf(System.getProperty("jxbrowser.chromium.dnd.enabled", "true"));
        // Without this the node could not take keyboard focus, and neither focusListener nor the
        // requestFocus call in the OnFocused branch would have any effect.
        setFocusTraversable(true);
        sceneProperty().addListener(sceneListener);
        layoutBoundsProperty().addListener(boundsListener);
        localToSceneTransformProperty().addListener(boundsListener);
        focusedProperty().addListener(focusListener);
        getChannel().addChannelListener(channelListener);
    }

    /**
     * Ends with setWindow(null), which drops the window listeners and, if the frame is attached,
     * detaches it with handle 0.
     */
    @Override
    public void dispose() {
        sceneProperty().removeListener(sceneListener);
        // The window listener sits on the current scene's window property, so it can only be
        // removed while a scene exists.
        if (getScene() != null) {
            getScene().windowProperty().removeListener(windowListener);
        }
        layoutBoundsProperty().removeListener(boundsListener);
        localToSceneTransformProperty().removeListener(boundsListener);
        focusedProperty().removeListener(focusListener);
        getChannel().removeChannelListener(channelListener);
        setWindow(null);
    }

    @Override
    public void setKeyEventsHandler(InputEventsHandler<KeyEvent> handler) {
        keyEventsHandler = handler;
    }

    @Override
    public void setMouseEventsHandler(InputEventsHandler<MouseEvent> handler) {
        mouseEventsHandler = handler;
    }

    @Override
    public void setScrollEventsHandler(InputEventsHandler<ScrollEvent> handler) {
        scrollEventsHandler = handler;
    }

    @Override
    public void setGestureEventsHandler(InputEventsHandler<GestureEvent> handler) {
        gestureEventsHandler = handler;
    }

    @Override
    public void setDragAndDropEnabled(boolean enabled) {
        dragAndDropEnabled = enabled;
        if (!getChannel().isClosed()) {
            getChannel().send(new SetDragDropEnabledMessage(MessageUIDGenerator.generate(), enabled));
        }
    }

    @Override
    public boolean isDragAndDropEnabled() {
        return dragAndDropEnabled;
    }

    /**
     * Moves the window listeners to the new window and attaches the frame to it once it shows.
     */
    private void setWindow(Window newWindow) {
        // Listeners come off the old window first; otherwise they would keep firing for a window
        // this node has left.
        if (window != null) {
            window.showingProperty().removeListener(showingListener);
            window.xProperty().removeListener(boundsListener);
            window.yProperty().removeListener(boundsListener);
        }
        window = newWindow;
        if (window != null) {
            window.showingProperty().addListener(showingListener);
            window.xProperty().addListener(boundsListener);
            window.yProperty().addListener(boundsListener);
        }
        // A window that is not yet showing keeps the frame detached until ShowingListener sees
        // showing turn true.
        setAttached(window != null && window.isShowing());
    }

    /**
     * On attach the frame gets its parent window first, then its drag and drop state, position and
     * bounds; a handle of 0 detaches it.
     */
    private void setAttached(boolean attach) {
        // Repeated calls send nothing. For example, a scene change that keeps the same showing
        // window reaches this point with true while the frame is already attached.
        if (attach == attached) {
            return;
        }
        attached = attach;
        if (attach) {
            // Joins the shared set of attached widgets, which the OnFocused branch walks on
            // Windows.
            HeavyWeightWidgets.getInstance().add(this);
            sendFrameAttachMessage(Native.getInstance().getWindowHandle(window));
            setDragAndDropEnabled(dragAndDropEnabled);
            // The flag is set before these calls because updateFrameBounds returns early while
            // attached is false.
            updateFrameBounds();
        } else {
            sendFrameAttachMessage(0);
            HeavyWeightWidgets.getInstance().remove(this);
        }
    }

    private void sendFrameAttachMessage(long parentHandle) {
        if (!getChannel().isClosed()) {
            getChannel().send(new FrameAttachMessage(MessageUIDGenerator.generate(), parentHandle));
        }
    }

    private void setFrameFocused(boolean focused) {
        if (!getChannel().isClosed()) {
            getChannel().send(new FrameFocusMessage(MessageUIDGenerator.generate(), focused));
        }
    }

    /**
     * Sends the node's screen position and its bounds in the scene, which fills the window's
     * client area. On macOS the frame's y axis starts at the bottom of the scene.
     */
    final void updateFrameBounds() {
        // While the frame is detached, bounds invalidations before the window shows send nothing.
        if (!attached || getChannel().isClosed()) {
            return;
        }
        Bounds screenBounds = localToScreen(getLayoutBounds());
        Bounds sceneBounds = localToScene(getLayoutBounds());
        int width = (int) sceneBounds.getWidth();
        int height = (int) sceneBounds.getHeight();
        int x = (int) sceneBounds.getMinX();
        int y = (int) sceneBounds.getMinY();
        // Example: a scene height of 600 and a node at y 50 with height 400 give 600 - 400 - 50 =
        // 150, the gap below the node.
        if (Environment.isMac()) {
            y = (int) getScene().getHeight() - height - y;
        }
        // Every update sends both messages with the same size: the screen position goes in
        // FrameMovedMessage and the window position in FrameSetBoundsMessage.
        getChannel().send(new FrameMovedMessage(MessageUIDGenerator.generate(),
                                                (int) screenBounds.getMinX(), (int) screenBounds.getMinY(),
                                                width, height));
        getChannel().send(new FrameSetBoundsMessage(MessageUIDGenerator.generate(), x, y, width, height));
    }

    private KeyEvent createKeyEvent(int type, int nativeKeyCode, int modifiers, String text) {
        FXModifiers fxModifiers = FXUtil.getJavaModifiers(modifiers);
        String character = text == null ? "" : text;
        // The native type uses the AWT event ids, which FXUtil.getJavaEventType maps to JavaFX
        // event types.
        boolean typed = type == java.awt.event.KeyEvent.KEY_TYPED;
        // Typed events carry their text and no key code, pressed and released ones the reverse.
        return new KeyEvent(FXUtil.getJavaEventType(type),
                            typed ? character : KeyEvent.CHAR_UNDEFINED,
                            typed ? "" : character,
                            typed ? KeyCode.UNDEFINED : keyCodes.toJavaKeyCode(nativeKeyCode),
                            fxModifiers.isShiftDown(), fxModifiers.isControlDown(),
                            fxModifiers.isAltDown(), fxModifiers.isMetaDown());
    }

    /**
     * Input handlers are called directly, so their answer is stored in the message before this
     * method returns; focus changes on the node are queued with Platform.runLater.
     */
    final class ChannelMessageListener implements ChannelListener {
        @Override
        public void onMessageReceived(Message message) {
            MessageType type = message.getType();
            if (type == MessageType.OnFocused) {
                // On Windows only one native frame may report focus, so the others are unfocused.
                if (Environment.isWindows()) {
                    for (HeavyWeightWidget other : HeavyWeightWidgets.getInstance().getWidgets()) {
                        // Only this widget's frame keeps focus. With three widgets attached, the
                        // other two each get FrameFocusMessage(false).
                        if (!other.equals(HeavyWeightWidget.this)) {
                            other.setFrameFocused(false);
                        }
                    }
                }
                // If the node was not yet focused, gaining focus fires focusListener, which sends
                // FrameFocusMessage(true) back to the frame.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        requestFocus();
                    }
                });
            } else if (type == MessageType.OnTakeFocus) {
                // A reverse flag maps to PREVIOUS and anything else to NEXT, so focus leaves the
                // frame toward the neighbouring JavaFX node.
                final Direction direction = ((OnTakeFocusMessage) message).isReverse()
                                            ? Direction.PREVIOUS : Direction.NEXT;
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        NodeHelper.traverse(HeavyWeightWidget.this, direction, TraversalMethod.KEY);
                    }
                });
            } else if (type == MessageType.OnHandleKeyEvent) {
                OnHandleKeyEventMessage keyMessage = (OnHandleKeyEventMessage) message;
                if (keyEventsHandler != null) {
                    try {
                        KeyEvent event = createKeyEvent(keyMessage.getEventType(),
                                                        keyMessage.getNativeKeyCode(),
                                                        keyMessage.getModifiers(),
                                                        keyMessage.getText());
                        // The handler's answer tells the native side whether to consume the key.
                        keyMessage.setHandled(keyEventsHandler.handle(event));
                    } catch (Exception e) {
                        // When a handler throws, the exception is logged, the handled state stays
                        // as it was, and processing continues with the next message.
                        logger.log(Level.SEVERE, "The KeyEventsHandler.handle() method has thrown " +
                                                 "exception: ", e);
                    }
                }
            } else if (type == MessageType.OnHandleMouseEvent) {
                OnHandleMouseEventMessage mouseMessage = (OnHandleMouseEventMessage) message;
                int eventType = mouseMessage.getEventType();
                int x = mouseMessage.getX();
                int y = mouseMessage.getY();
                try {
                    // Wheel events go to the scroll handler, the others to the mouse handler.
                    if (eventType == com.teamdev.jxbrowser.chromium.internal.MouseEventType.WHEEL.getValue()) {
                        if (scrollEventsHandler != null) {
                            // The scroll event gets only x and y; button and click count are used
                            // only for the other mouse types.
                            mouseMessage.setHandled(scrollEventsHandler.handle(
                                    mouseEventsProducer.produceScrollEvent(x, y)));
                        }
                    } else if (mouseEventsHandler != null) {
                        mouseMessage.setHandled(mouseEventsHandler.handle(
                                mouseEventsProducer.produceMouseEvent(eventType, x, y,
                                                                      mouseMessage.getButton(),
                                                                      mouseMessage.getClickCount())));
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "The MouseEventsHandler.handle() method has thrown " +
                                             "exception: ", e);
                }
            } else if (type == MessageType.OnHandleGestureEvent) {
                OnHandleGestureEventMessage gestureMessage = (OnHandleGestureEventMessage) message;
                if (gestureEventsHandler != null) {
                    try {
                        // NativeModifiers decodes the mask here, including AltGraph, which
                        // GestureEvent takes besides alt, shift, control and meta.
                        NativeModifiers modifiers = new NativeModifiers(gestureMessage.getModifiers());
                        // Gesture type and source device are indexes into the enums' declaration
                        // order. An index out of range throws and is logged by the catch below.
                        GestureEvent event = new GestureEvent(
                                gestureMessage.getX(), gestureMessage.getY(),
                                gestureMessage.getGlobalX(), gestureMessage.getGlobalY(),
                                GestureType.values()[gestureMessage.getGestureType()],
                                GestureDevice.values()[gestureMessage.getSourceDevice()],
                                modifiers.isAltDown(), modifiers.isAltGraphDown(),
                                modifiers.isShiftDown(), modifiers.isControlDown(),
                                modifiers.isMetaDown());
                        gestureMessage.setHandled(gestureEventsHandler.handle(event));
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "The GestureEventsHandler.handle() method has thrown " +
                                                 "exception: ", e);
                    }
                }
            }
        }
    }

    /**
     * Any move or resize of the node or its window recomputes and resends both frame messages.
     */
    final class BoundsListener implements InvalidationListener {
        @Override
        public void invalidated(Observable observable) {
            updateFrameBounds();
        }
    }

    final class SceneChangeListener implements ChangeListener<Scene> {
        @Override
        public void changed(ObservableValue<? extends Scene> observable, Scene prevScene, Scene newScene) {
            // The window listener follows the scene: it comes off the old scene's window property
            // and goes on the new one's.
            if (prevScene != null) {
                prevScene.windowProperty().removeListener(windowListener);
            }
            if (newScene != null) {
                newScene.windowProperty().addListener(windowListener);
            }
            // The new scene may have no window yet; setWindow(null) then detaches, and the window
            // listener picks the window up later.
            setWindow(newScene != null ? newScene.getWindow() : null);
        }
    }

    final class WindowChangeListener implements ChangeListener<Window> {
        @Override
        public void changed(ObservableValue<? extends Window> observable, Window prevWindow, Window newWindow) {
            setWindow(newWindow);
        }
    }

    final class ShowingListener implements ChangeListener<Boolean> {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean prevValue, Boolean newValue) {
            // Hiding the window detaches the frame with handle 0, and showing it again reattaches
            // the frame with fresh bounds.
            setAttached(newValue);
        }
    }

    final class FocusListener implements ChangeListener<Boolean> {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean prevValue, Boolean newValue) {
            setFrameFocused(newValue);
        }
    }
}

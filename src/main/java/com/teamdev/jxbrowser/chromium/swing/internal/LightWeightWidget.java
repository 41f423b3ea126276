/*
 * Shows a Chromium browser view inside a lightweight Swing component and carries input both ways
 * over an IPC Channel. Incoming messages go to MessageDispatcher. It copies painted pixels from
 * shared memory into a MemoryImage that paintComponent draws, and it updates the cursor, tooltip,
 * focus traversal, popups and drag state. Outgoing, the mouse, wheel, key, focus, resize and
 * drag-and-drop handlers turn AWT events into Forward*, SetBounds, Focus and DragTarget messages,
 * dividing coordinates by the device scale factor on Windows. activate attaches the input
 * listeners (from addNotify or OnRenderViewCreated), deactivate detaches them (from removeNotify,
 * OnRenderViewGone or removal of the matching channel), and dispose unregisters the channel
 * listeners and stops the resize executor.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.EditorCommand;
import com.teamdev.jxbrowser.chromium.InputEventsHandler;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.events.GestureEvent;
import com.teamdev.jxbrowser.chromium.internal.DragAndDropData;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.MacShortcutSupport;
import com.teamdev.jxbrowser.chromium.internal.MouseDragEventConverter;
import com.teamdev.jxbrowser.chromium.internal.ReflectionUtil;
import com.teamdev.jxbrowser.chromium.internal.SharedMemory;
import com.teamdev.jxbrowser.chromium.internal.SharedMemoryLibrary;
import com.teamdev.jxbrowser.chromium.internal.TaskExecutor;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCChannelAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DragEndedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DragTargetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FocusMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardKeyboardMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardMouseMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardMouseWheelMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCursorChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnGetParentForWindowlessPluginMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnPaintMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRenderViewCreatedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRenderViewGoneMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShowPopupWidgetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnStartDraggingMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTakeFocusMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTooltipChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ScreenChangedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetBoundsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.UnfocusMessage;
import com.teamdev.jxbrowser.chromium.swing.internal.events.LightWeightWidgetListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Responsible for rendering browser page on Swing component and managing mouse and keyboard events.
 */
public class LightWeightWidget extends Widget {

    /**
     * Shared by all instances; it logs exceptions from user event handlers, reflective rawCode
     * access failures and screen id failures instead of letting them propagate.
     */
    private static final Logger logger = LoggerProvider.getBrowserLogger();

    /**
     * Maps Java key codes to native key codes.
     */
    private final NativeKeyCodes keyCodes;

    /**
     * Helper class providing in-memory pixel storage.
     */
    private final MemoryImage memoryImage = new MemoryImage();

    /**
     * Listener for mouse events.
     */
    private final MouseHandler mouseHandler = new MouseHandler();

    /**
     * Listener for all messages from IPC channel.
     */
    private final ChannelListener channelListener;

    /**
     * Listener for key events.
     */
    private final KeyListener keyListener;

    /**
     * Listens for moves of the ancestor window and sends the current screen id to Chromium.
     */
    private final ComponentListener windowMoveListener;

    /**
     * TaskExecutor for resize tasks.
     */
    private final TaskExecutor resizeExecutor;

    /**
     * Listens for if this component was resized and, if so, automatically resize corresponding
     * browser view in Chromium.
     */
    private final ComponentListener resizeListener;

    /**
     * Listener for invalidation of current {@link Channel}.
     */
    private final IPCChannelListener channelRemovalListener;

    /**
     * Listens for focus events.
     */
    private final FocusListener focusListener;

    /**
     * Handles drag and drop within this component.
     */
    private final DragAndDropSupport dragAndDropSupport;

    /**
     * Converts consecutive {@link MouseEvent} to {@link java.awt.event.MouseWheelEvent} which are
     * used to implement scroll on touch screens.
     */
    private final MouseDragEventConverter mouseDragConverter;

    /**
     * Helpers class to enable necessary key events to work on Mac OS.
     */
    private MacShortcutSupport<KeyEvent> macShortcutSupport;

    /**
     * List of listeners for events of this component.
     */
    private final List<LightWeightWidgetListener> lightWeightWidgetListeners;

    /**
     * We need to memorize pressed key code to send it later with key typed event.
     * Otherwise it results in keyCode == VK_UNDEFINED for KEY_TYPED events.
     */
    private int pressedKeyCode;

    /**
     * Registered handler that may consume key events before they are sent to Chromium.
     */
    private InputEventsHandler<KeyEvent> keyEventsHandler;

    /**
     * Registered handler that may consume mouse events before they are sent to Chromium.
     */
    private InputEventsHandler<MouseEvent> mouseEventsHandler;

    /**
     * Whether typed Enter key events are not forwarded.
     */
    private boolean suppressEnter;

    /**
     * Gets the IPC and Channel by reflectively calling getIPC and getChannel on the browser, then
     * delegates to the public constructor. On Mac it also installs the shortcut handler that
     * keyPressed calls.
     */
    LightWeightWidget(Browser browser) {
        this(
                (IPC) ReflectionUtil.invokeMethod(browser, "getIPC"),
                (Channel) ReflectionUtil.invokeMethod(browser, "getChannel")
        );
        // Only this constructor sets macShortcutSupport. A widget built with the public
        // constructor keeps it null, so KeyHandler runs no editor shortcuts for it.
        if (Environment.isMac()) {
            macShortcutSupport = new MacShortcutHandler(browser);
        }
    }

    /**
     * Creates new LightWeightWidget instance.
     */
    public LightWeightWidget(final IPC ipc, final Channel channel) {
        super(ipc, channel);

        // Cache the instances of listeners to simplify the further addition and
        // removal of the latters to and from the instances of the LightWeightWidget
        keyListener = new KeyHandler();
        resizeListener = new ResizeListener();
        focusListener = new FocusHandler();
        windowMoveListener = new MoveListener();
        channelListener = new MessageDispatcher();
        // One handler object is both the drop-target listener and the drag-source listener given
        // to DragAndDropSupport. Its dragActive and dragExited flags are therefore shared between
        // drags entering this component and drags started from it.
        DragAndDropHandler dragAndDropHandler = new DragAndDropHandler();
        dragAndDropSupport = new DragAndDropSupport(dragAndDropHandler, dragAndDropHandler);
        mouseDragConverter = new MouseDragEventConverter();
        channelRemovalListener = new ChannelRemovalListener();

        // Mutated by add and remove. Readers that iterate, such as the OnPaint branch, take a copy
        // through getLightWeightWidgetListeners.
        lightWeightWidgetListeners = new ArrayList<LightWeightWidgetListener>();
        keyCodes = new NativeKeyCodes();

        // Started before any listener is attached, because activate and ResizeListener send every
        // bounds change through setBounds, which hands the send to this executor. Only dispose
        // stops it.
        resizeExecutor = new TaskExecutor("Swing WidgetView Resize Task Executor");
        resizeExecutor.start();

        // Focusable so that the requestFocus in mousePressed can give keyboard focus here. With
        // traversal keys disabled, Tab and Shift+Tab reach KeyHandler and go to the page instead
        // of moving Swing focus; the page hands focus back through OnTakeFocus.
        setFocusable(true);
        setFocusTraversalKeysEnabled(false);
        // Accepts an import of any data only while drag and drop is enabled. DragAndDropHandler
        // reads the actual content from the Transferable.
        setTransferHandler(new TransferHandler() {
            @Override
            public final boolean canImport(TransferHandler.TransferSupport support) {
                return dragAndDropSupport.isDragAndDropEnabled();
            }
        });

        // Both registrations are undone in dispose, not in removeNotify, so the widget keeps
        // receiving paint and render-view messages while it is detached from its parent.
        getIPC().addIPCChannelListener(channelRemovalListener);
        getChannel().addChannelListener(channelListener);
    }

    /**
     * Read by KeyHandler.shouldHandleKeyEvent, which drops typed Enter events, and by
     * sendKeyMessage, which flags pressed and released Enter messages.
     */
    final void setSuppressEnter(boolean suppressEnter) {
        this.suppressEnter = suppressEnter;
    }

    /**
     * Adds listener for events of this {@link LightWeightWidget}.
     *
     * @param listener listener to be added
     */
    public void addLightWeightWidgetListener(final LightWeightWidgetListener listener) {
        // A listener that is already present is ignored, so each registered listener gets
        // onRepaint once per painted frame.
        if (!lightWeightWidgetListeners.contains(listener)) {
            lightWeightWidgetListeners.add(listener);
        }
    }

    /**
     * Removes listener added by {@link #addLightWeightWidgetListener(LightWeightWidgetListener)}.
     *
     * @param listener listener to be removed
     */
    public void removeLightWeightWidgetListener(final LightWeightWidgetListener listener) {
        lightWeightWidgetListeners.remove(listener);
    }

    /**
     * Retrieves list of listeners' for events of this {@link LightWeightWidget}.
     *
     * @return list of listeners for this component events
     */
    public List<LightWeightWidgetListener> getLightWeightWidgetListeners() {
        // The copy lets a listener add or remove listeners from inside onRepaint without
        // disturbing the loop that is calling it.
        return new ArrayList<LightWeightWidgetListener>(lightWeightWidgetListeners);
    }

    /**
     * Returns currently displayed image.
     *
     * @return image to display.
     */
    public Image getImage() {
        return memoryImage.getImage();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDragAndDropEnabled(final boolean enabled) {
        dragAndDropSupport.setDragAndDropEnabled(enabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDragAndDropEnabled() {
        return dragAndDropSupport.isDragAndDropEnabled();
    }

    /**
     * This factor drives the Windows coordinate division in the mouse, wheel and drag code and the
     * Mac scaling in paintComponent.
     */
    public double getDeviceScaleFactor() {
        return memoryImage.getDeviceScaleFactor();
    }

    /**
     * Routes motion events three ways. Moves reach the Swing motion listeners and are then
     * forwarded to Chromium. Drags during a drag started by Chromium reach only the Swing
     * listeners, so the gesture recognizer can start a Swing drag. Every other motion event,
     * including drags when no page drag is pending, is forwarded without calling super.
     */
    @Override
    protected void processMouseMotionEvent(MouseEvent event) {
        if (event.getID() == MouseEvent.MOUSE_MOVED) {
            super.processMouseMotionEvent(event);

            if (shouldForwardMouseEvent(event)) {
                forwardMouseEvent(event);
            }

        } else if (event.getID() == MouseEvent.MOUSE_DRAGGED && dragAndDropSupport.isDragStarted()) {
            super.processMouseMotionEvent(event);

            // Once the gesture has been recognized, both flags are cleared, so later drags take
            // the last branch and go back to Chromium.
            if (dragAndDropSupport.isDragGestureRecognized()) {
                dragAndDropSupport.setDragStarted(false);
                dragAndDropSupport.setDragGestureRecognized(false);
            }
        } else {
            // super is not called here, so MouseHandler.mouseDragged never runs for ordinary
            // drags; the event reaches only Chromium and not the parent container.
            if (shouldForwardMouseEvent(event)) {
                forwardMouseEvent(event);
            }
        }
    }

    /**
     * Hides the image so paintComponent draws only the background, and detaches every input
     * listener so no further input is forwarded. It also unregisters the drag gesture handler and
     * repaints to clear the old frame. Running it when already inactive only removes listeners
     * that are absent, which AWT ignores.
     */
    private void deactivate() {
        memoryImage.setVisible(false);

        removeFocusListener(focusListener);
        removeComponentListener(resizeListener);
        removeKeyListener(keyListener);

        removeMouseListener(mouseHandler);
        removeMouseMotionListener(mouseHandler);
        removeMouseWheelListener(mouseHandler);

        dragAndDropSupport.unregisterDragGestureHandler();

        repaint();
    }

    /**
     * The visibility check makes a second call harmless while the widget is already active, for
     * example when OnRenderViewCreated arrives after addNotify. Without it every listener would be
     * added twice and each event forwarded twice.
     */
    private void activate() {
        if (!memoryImage.isVisible()) {
            // Resends the current bounds so Chromium sizes the view to this component again. This
            // matters after removeNotify, which sent an empty rectangle.
            setBounds(getBounds());

            addFocusListener(focusListener);
            addMouseListener(mouseHandler);
            addMouseMotionListener(mouseHandler);
            addMouseWheelListener(mouseHandler);
            addKeyListener(keyListener);
            addComponentListener(resizeListener);

            memoryImage.setVisible(true);

            dragAndDropSupport.registerDragGestureHandler(this);

            repaint();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addNotify() {
        // super.addNotify runs first so the component is displayable before activate and before
        // sendScreenId asks for a native window handle. On Mac the screen id is sent once here and
        // again on every move of the ancestor window.
        super.addNotify();

        activate();

        if (Environment.isMac()) {
            final Window window = SwingUtilities.getWindowAncestor(this);

            if (window != null) {
                window.addComponentListener(windowMoveListener);
            }

            sendScreenId();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeNotify() {
        // The window listener is removed before super.removeNotify, while getWindowAncestor can
        // still find the window it was added to in addNotify.
        if (Environment.isMac()) {
            Window window = SwingUtilities.getWindowAncestor(this);

            if (window != null) {
                window.removeComponentListener(windowMoveListener);
            }
        }

        // A zero-size rectangle at the origin is queued to Chromium, and the view stays that size
        // until activate resends the real bounds.
        setBounds(new Rectangle());

        deactivate();

        super.removeNotify();
    }

    @Override
    public void dispose() {
        // Only the IPC-level registrations and the executor are torn down here. The Swing input
        // listeners stay attached until removeNotify or a deactivating message detaches them.
        getIPC().removeIPCChannelListener(channelRemovalListener);

        getChannel().removeChannelListener(channelListener);

        resizeExecutor.stop();
    }

    @Override
    public void setKeyEventsHandler(InputEventsHandler<KeyEvent> eventsHandler) {
        this.keyEventsHandler = eventsHandler;
    }

    @Override
    public void setMouseEventsHandler(InputEventsHandler<MouseEvent> eventsHandler) {
        this.mouseEventsHandler = eventsHandler;
    }

    @Override
    public void setGestureEventsHandler(InputEventsHandler<GestureEvent> eventsHandler) {
        // LightWeightWidget doesn't supports gesture events handler
    }

    /**
     * Draws only when a frame exists and the widget is active. The image is drawn at the origin at
     * its own pixel size, so on Mac the Graphics is scaled first. For example, a 1600x1200 frame
     * at scale factor 2 is drawn with scale 0.5 and fills 800x600 component units.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (memoryImage.isVisible() && memoryImage.isInitialized()) {
            final int imageWidth = memoryImage.getWidth();
            final int imageHeight = memoryImage.getHeight();

            Graphics2D gr2D = (Graphics2D) g;

            if (Environment.isMac()) {
                double scaleFactor = 1 / memoryImage.getDeviceScaleFactor();

                gr2D.scale(scaleFactor, scaleFactor);
            }

            gr2D.drawImage(memoryImage.getImage(), 0, 0, imageWidth, imageHeight, null);
        }
    }

    /**
     * Sends mouse wheel event to browser engine.
     *
     * @param event original event to forward.
     */
    public void forwardMouseWheelEvent(final MouseWheelEvent event) {
        // The per-platform multiplier is placed unchanged in the message. Touch scrolls converted
        // from drags use 1 instead.
        sendMouseWheelMessage(event, Environment.isMac() ? 10 : 25);
    }

    /**
     * Builds one wheel message from an AWT wheel event. In AWT, positive rotation means scrolling
     * toward the user, and the sent rotation and unit values are that sign negated.
     */
    private void sendMouseWheelMessage(MouseWheelEvent event, int multiplier) {

        // The global point is the component's screen origin plus the local point, as for mouse
        // events.
        Component component = event.getComponent();
        Point screenPoint = component.getLocationOnScreen();

        int globalX = screenPoint.x + event.getX();
        int globalY = screenPoint.y + event.getY();

        int localX = event.getX();
        int localY = event.getY();

        // The window-local and local values are both taken relative to this component, so they
        // start out equal.
        int windowLocalX = event.getX();
        int windowLocalY = event.getY();

        // With the default three-line scroll amount, one wheel notch down gives getUnitsToScroll
        // of 3, so -3 is sent with rotation -1.
        int unitsToScroll = -event.getUnitsToScroll();
        int wheelRotation = -event.getWheelRotation();
        int scrollType = event.getScrollType();
        long when = event.getWhen();
        int modifiers = event.getModifiersEx();
        boolean shiftWheel = event.isShiftDown();

        // Only the local coordinates are divided by the scale factor, and the global ones stay in
        // raw screen pixels. For example, x 300 at factor 1.5 becomes 200.
        if (Environment.isWindows()) {
            double deviceScaleFactor = memoryImage.getDeviceScaleFactor();
            localX = (int) (localX / deviceScaleFactor);
            localY = (int) (localY / deviceScaleFactor);
            windowLocalX = (int) (windowLocalX / deviceScaleFactor);
            windowLocalY = (int) (windowLocalY / deviceScaleFactor);
        }

        ForwardMouseWheelMessage message = new ForwardMouseWheelMessage(MessageUIDGenerator.generate(), localX, localY,
                globalX, globalY, windowLocalX, windowLocalY, scrollType, wheelRotation,
                unitsToScroll, when, modifiers, shiftWheel, multiplier);
        // Every send in this class is checked against isClosed in the same way, so input arriving
        // after the channel closes is dropped without error.
        if (!getChannel().isClosed()) {
            getChannel().send(message);
        }
    }

    /**
     * The converter keeps state across consecutive drag events and returns zero or more
     * synthesized wheel events. Each one is sent with multiplier 1.
     */
    public void forwardTouchMoveEvent(MouseEvent event) {
        for (Object e : mouseDragConverter.getMouseWheelEvents(event)) {
            sendMouseWheelMessage((MouseWheelEvent) e, 1);
        }
    }

    /**
     * Returns true when no handler is set. A handler returning true keeps the event from Chromium.
     * If the handler throws, the exception is logged and the event is still forwarded.
     */
    private boolean shouldForwardMouseEvent(MouseEvent event) {
        if (mouseEventsHandler != null) {
            try {
                return !mouseEventsHandler.handle(event);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "The MouseEventsHandler.handle() method has thrown exception: ", e);
            }
        }
        return true;
    }

    /**
     * Sends mouse event to browser engine.
     *
     * @param event original event to forward.
     */
    public void forwardMouseEvent(final MouseEvent event) {
        // On Windows a drag with the mouse cursor hidden is treated as a touch scroll and turned
        // into wheel messages. The converter is not reset on that path, so consecutive touch drags
        // build on each other; any other forwarded mouse event resets it below.
        if (event.getID() == MouseEvent.MOUSE_DRAGGED && Environment.isWindows()) {
            boolean isMouseCursorVisible = SharedMemoryLibrary.getInstance().isCursorVisible();
            if (!isMouseCursorVisible) {
                forwardTouchMoveEvent(event);
                return;
            }
        }
        mouseDragConverter.reset();
        int modifiers;
        int button;
        Component component = event.getComponent();
        // A component that is not showing uses origin (0,0), so global equals local, and
        // getLocationOnScreen is not called, since it throws for components that are not showing.
        Point screenPoint = component.isShowing() ? component.getLocationOnScreen() : new Point();

        int id = event.getID();
        int windowX = event.getX();
        int windowY = event.getY();
        int globalX = screenPoint.x + windowX;
        int globalY = screenPoint.y + windowY;

        // The left button is checked first, so a press with several buttons held is reported as
        // BUTTON1. Moves with no button held report NOBUTTON.
        if (SwingUtilities.isLeftMouseButton(event)) {
            button = MouseEvent.BUTTON1;
        } else if (SwingUtilities.isMiddleMouseButton(event)) {
            button = MouseEvent.BUTTON2;
        } else if (SwingUtilities.isRightMouseButton(event)) {
            button = MouseEvent.BUTTON3;
        } else {
            button = MouseEvent.NOBUTTON;
        }
        int clickCount = event.getClickCount();
        long when = event.getWhen();
        modifiers = event.getModifiersEx();

        // The compound assignment divides as double and truncates back to int. For example,
        // windowX 301 at factor 1.25 gives 240.8, stored as 240.
        if (Environment.isWindows()) {
            double deviceScaleFactor = memoryImage.getDeviceScaleFactor();
            windowX /= deviceScaleFactor;
            windowY /= deviceScaleFactor;
            globalX /= deviceScaleFactor;
            globalY /= deviceScaleFactor;
        }

        if (!getChannel().isClosed()) {
            // The window coordinates are passed both as the widget position and as the window
            // position, because this component is treated as the whole view.
            getChannel().send(new ForwardMouseMessage(MessageUIDGenerator.generate(), id, windowX, windowY,
                    globalX, globalY, windowX, windowY,
                    button, clickCount, when, modifiers));
        }
    }

    /**
     * Sends key pressed event to browser engine.
     *
     * @param event original event to forward.
     */
    public void forwardKeyPressedEvent(final KeyEvent event) {
        // Remembers the key code of the press so the following typed event, whose key code is
        // VK_UNDEFINED, can report it. On Windows the raw native code is read from the event;
        // elsewhere the Java key code is used.
        pressedKeyCode = Environment.isWindows() ? getNativeKeyCode(event) : event.getKeyCode();

        sendKeyMessage(event, KeyEvent.KEY_PRESSED, event.getWhen());
    }

    /**
     * Sends key typed event to browser engine.
     *
     * @param event original event to forward.
     */
    public void forwardKeyTypedEvent(final KeyEvent event) {
        // Builds a substitute event with id KEY_PRESSED, because the KeyEvent constructor rejects
        // a KEY_TYPED event whose key code is not VK_UNDEFINED. The message itself is still sent
        // with the KEY_TYPED id.
        KeyEvent keyEvent;
        if (Environment.isWindows()) {
            // A stored code of zero means no press was seen since the last release. The typed
            // event's own raw code is then used instead.
            int nativeKeyCode = pressedKeyCode != 0 ? pressedKeyCode : getNativeKeyCode(event);
            keyEvent = new KeyEvent(event.getComponent(),
                    KeyEvent.KEY_PRESSED, event.getWhen(), event.getModifiers(),
                    nativeKeyCode, event.getKeyChar(),
                    event.getKeyLocation()
            );
            try {
                // Writes the native code into the private rawCode field of the substitute event,
                // so getNativeKeyCode in sendKeyMessage reads it back. If this fails, rawCode
                // stays 0 and sendKeyMessage falls back to the NativeKeyCodes mapping.
                Field rawCode = keyEvent.getClass().getDeclaredField("rawCode");
                rawCode.setAccessible(true);
                rawCode.setLong(keyEvent, nativeKeyCode);
            } catch (IllegalAccessException e) {
                logger.log(Level.SEVERE, "Failed to set native key code.", e);
            } catch (NoSuchFieldException e) {
                logger.log(Level.SEVERE, "Failed to set native key code.", e);
            }
        } else {
            // The stored Java key code replaces the typed event's VK_UNDEFINED. For example, after
            // pressing A, the typed 'a' is sent with VK_A.
            int keyCode = pressedKeyCode != 0 ? pressedKeyCode : event.getKeyCode();
            keyEvent = new KeyEvent(event.getComponent(),
                    KeyEvent.KEY_PRESSED, event.getWhen(), event.getModifiers(),
                    keyCode, event.getKeyChar(), event.getKeyLocation());
        }

        sendKeyMessage(keyEvent, KeyEvent.KEY_TYPED, event.getWhen());
    }

    /**
     * Sends key released event to browser engine.
     *
     * @param event original event to forward.
     */
    public void forwardKeyReleasedEvent(final KeyEvent event) {
        // Clearing the code makes the next typed event without a matching press fall back to its
        // own key code.
        pressedKeyCode = 0;
        sendKeyMessage(event, KeyEvent.KEY_RELEASED, event.getWhen());
    }

    /**
     * The native key code starts from the NativeKeyCodes mapping of key code and location. On
     * Windows it is replaced by the event's rawCode whenever that is non-zero. The id argument,
     * not the event's own id, is the event type sent to Chromium.
     */
    private void sendKeyMessage(KeyEvent event, final int id, final long when) {
        char keyChar = event.getKeyChar();
        int modifiers = event.getModifiersEx();

        final int keyCode = event.getKeyCode();
        final int keyLocation = event.getKeyLocation();

        int nativeKeyCode = keyCodes.toNativeKeyCode(keyCode, keyLocation);
        if (Environment.isWindows()) {
            final int winKeyCode = getNativeKeyCode(event);
            if (winKeyCode != 0) {
                nativeKeyCode = winKeyCode;
            }
        }

        // On Windows the key code is the native one, where 13 is the Enter key
        final int enterKeyCode = Environment.isWindows() ? 13 : KeyEvent.VK_ENTER;
        // This flag is true for an Enter key event while the suppressEnter field is set.
        final boolean suppressEnterEvent = suppressEnter && event.getKeyCode() == enterKeyCode;

        ForwardKeyboardMessage message = new ForwardKeyboardMessage(MessageUIDGenerator.generate(), id, nativeKeyCode,
                suppressEnterEvent, keyChar, when, modifiers);
        if (!getChannel().isClosed()) {
            getChannel().send(message);
        }
    }

    /**
     * Reads the private long rawCode field of KeyEvent and narrows it to int. It returns 0 when
     * the field is missing or not accessible, and logs each failure.
     */
    private static int getNativeKeyCode(KeyEvent event) {
        int nativeKeyCode = 0;
        try {
            Field rawCode = event.getClass().getDeclaredField("rawCode");
            rawCode.setAccessible(true);
            nativeKeyCode = (int) rawCode.getLong(event);

        } catch (NoSuchFieldException e) {
            logger.log(Level.SEVERE, "Failed to get native key code.", e);
        } catch (IllegalAccessException e) {
            logger.log(Level.SEVERE, "Failed to get native key code.", e);
        }
        return nativeKeyCode;
    }

    /**
     * Sends the new bounds of the browser view to Chromium asynchronously on the resize executor.
     *
     * @param bounds exactly component bounds.
     */
    @Override
    public void setBounds(final Rectangle bounds) {
        // The copy is read later on the executor thread, so later changes to the caller's
        // Rectangle cannot alter what is sent. This method does not call super.setBounds; it only
        // tells Chromium the bounds and leaves this component's own geometry unchanged.
        final Rectangle boundsCopy = new Rectangle(bounds);

        // Sending on the resize executor keeps the caller, often the event dispatch thread inside
        // componentResized, from blocking on the channel.
        resizeExecutor.invoke(new Runnable() {
            @Override
            public void run() {
                if (!getChannel().isClosed()) {
                    getChannel().send(new SetBoundsMessage(MessageUIDGenerator.generate(), boundsCopy));
                }
            }
        });
    }

    /**
     * Informs render view about input focus.
     */
    public void focus() {
        // Called by FocusHandler when Swing focus arrives, so the page shows its caret and
        // receives key input.
        if (!getChannel().isClosed()) {
            getChannel().send(new FocusMessage(MessageUIDGenerator.generate()));
        }
    }

    /**
     * Informs render view about focus removal.
     */
    public void unfocus() {
        // Called by FocusHandler when Swing focus leaves.
        if (!getChannel().isClosed()) {
            getChannel().send(new UnfocusMessage(MessageUIDGenerator.generate()));
        }
    }

    /**
     * Sends the id of the screen that shows the window of this component to Chromium.
     */
    private void sendScreenId() {
        // Looks up the native handle of this component's window, asks the shared memory library
        // which screen shows it, and sends that id. Any exception is logged by message only, and
        // Chromium keeps whatever screen id it had.
        try {
            final long windowHandle = Native.getInstance().getWindowHandle(this);
            final long screenId = SharedMemoryLibrary.getInstance().getScreenId(windowHandle);
            if (!getChannel().isClosed()) {
                getChannel().send(new ScreenChangedMessage(MessageUIDGenerator.generate(), screenId));
            }

        } catch (Exception e) {
            logger.severe("Failed to get and send screen id to Chromium. Cause: " + e.getMessage());
        }
    }

    /**
     * Executes editor commands for keyboard shortcuts on OS X.
     */
    final static class MacShortcutHandler implements MacShortcutSupport<KeyEvent> {
        /**
         * Browser that executes the shortcut commands.
         */
        private final Browser browser;

        /**
         * Initializes handler.
         *
         * @param browser browser that executes the shortcut commands.
         */
        MacShortcutHandler(final Browser browser) {
            this.browser = browser;
        }

        /**
         * Maps the key press to an editor command, or null when it is not a known shortcut, and
         * runs it on the focused frame. KeyHandler calls this for every press, even one the key
         * handler consumed.
         */
        @Override
        public void handleKeyPress(KeyEvent keyEvent) {
            EditorCommand shortcutCommand = MacShortcutsCommandFactory.create(keyEvent);
            if (shortcutCommand != null) {
                browser.executeCommand(Browser.FOCUSED_FRAME_ID, shortcutCommand, null);
            }
        }

    }

    /*
     * The handlers for messages sent by this channelListener from browser process.
     */
    final class MessageDispatcher implements ChannelListener {

        /**
         * Dispatches on message type, and types not tested here are ignored. Cursor, tooltip and
         * focus-traversal changes are posted with invokeLater to run on the event dispatch thread.
         * Painting, activation, popups and plugin-parent handling run directly inside this
         * callback.
         */
        @Override
        public void onMessageReceived(Message message) {
            final MessageType type = message.getType();

            if (type == MessageType.OnPaint) {
                final OnPaintMessage onPaintMessage = (OnPaintMessage) message;

                final long pid = onPaintMessage.getPid();
                final long sharedMemoryHandle = onPaintMessage.getSharedMemoryHandle();
                final int sharedMemoryCapacity = onPaintMessage.getSharedMemoryCapacity();
                final int clientWidth = onPaintMessage.getClientWidth();
                final int clientHeight = onPaintMessage.getClientHeight();
                final int rectX = onPaintMessage.getRectX();
                final int rectY = onPaintMessage.getRectY();
                final int rectWidth = onPaintMessage.getRectWidth();
                final int rectHeight = onPaintMessage.getRectHeight();

                final String memoryFilePath = onPaintMessage.getMemoryFilePath();
                final double deviceScaleFactor = onPaintMessage.getDeviceScaleFactor();

                // rect is the region that changed in this frame, while size is the full client
                // area of the view.
                final Rectangle rect = new Rectangle(rectX, rectY, rectWidth, rectHeight);
                final Dimension size = new Dimension(clientWidth, clientHeight);
                // Describes the shared buffer in the renderer's process. updatePixels copies the
                // changed region into the image that paintComponent draws.
                final SharedMemory sharedMemory = new SharedMemory(pid, sharedMemoryHandle,
                        sharedMemoryCapacity, size,
                        memoryFilePath, deviceScaleFactor
                );
                memoryImage.updatePixels(sharedMemory, rect);

                Rectangle updatedArea = new Rectangle(rect);
                // On Mac the region arrives in device pixels and is converted to component units
                // before repainting. For example, (100,50,400,200) at factor 2 becomes
                // (50,25,200,100), with each compound division truncated to int. Listeners still
                // receive the unscaled rect.
                if (Environment.isMac()) {
                    updatedArea.x /= deviceScaleFactor;
                    updatedArea.y /= deviceScaleFactor;
                    updatedArea.width /= deviceScaleFactor;
                    updatedArea.height /= deviceScaleFactor;
                }
                repaint(updatedArea);

                for (LightWeightWidgetListener listener : getLightWeightWidgetListeners()) {
                    listener.onRepaint(rect, size);
                }

            } else if (type == MessageType.OnCursorChange) {
                OnCursorChangeMessage onCursorChangeMessage = (OnCursorChangeMessage) message;

                // Converts the cursor type and optional custom pixels and hotspot into an AWT
                // cursor. A null result leaves the current cursor unchanged.
                final Cursor cursor = CursorType.toJavaCursor(onCursorChangeMessage.getCursorType(),
                        onCursorChangeMessage.getPixels(), onCursorChangeMessage.getWidth(),
                        onCursorChangeMessage.getHeight(), onCursorChangeMessage.getHotspotX(),
                        onCursorChangeMessage.getHotspotY());

                if (cursor != null) {

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            setCursor(cursor);
                        }
                    });
                }
            } else if (type == MessageType.OnRenderViewGone) {
                // When the render view is gone, deactivate hides the last frame and stops input. A
                // later OnRenderViewCreated reattaches everything through activate.
                deactivate();

            } else if (type == MessageType.OnRenderViewCreated) {
                activate();

            } else if (type == MessageType.OnTakeFocus) {
                final OnTakeFocusMessage focusMessage = (OnTakeFocusMessage) message;

                // Because traversal keys are disabled on this component, this message is how focus
                // leaves the page. Reverse means Shift+Tab went past the first page element, so
                // focus moves to the previous component; otherwise it moves to the next one.
                if (focusMessage.isReverse()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
                        }
                    });

                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
                        }
                    });
                }
            } else if (type == MessageType.OnStartDragging) {
                final OnStartDraggingMessage startDragging = (OnStartDraggingMessage) message;

                // With drag and drop disabled, Chromium is told at once that the drag ended, so no
                // Swing drag is started. Otherwise the data is stored and dragStarted makes
                // processMouseMotionEvent hand the next drags to the Swing gesture recognizer.
                if (!dragAndDropSupport.isDragAndDropEnabled()) {
                    if (!getChannel().isClosed()) {
                        getChannel().send(new DragEndedMessage(MessageUIDGenerator.generate()));
                    }

                } else {
                    final DragAndDropData data = new DragAndDropData(startDragging.getURL(),
                            startDragging.getURLTitle(), startDragging.getText(), startDragging.getHTML(),
                            startDragging.getCustomData(), startDragging.getHTMLBaseURL());

                    dragAndDropSupport.setDragStarted(true);
                    dragAndDropSupport.setData(data);
                }

            } else if (type == MessageType.OnTooltipChange) {
                OnTooltipChangeMessage onTooltipChangeMessage = (OnTooltipChangeMessage) message;

                final String text = onTooltipChangeMessage.getTooltipText();

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Null or empty text becomes null, which removes the tooltip instead of
                        // showing an empty one.
                        if ((text != null) && (text.length() > 0)) {
                            setToolTipText(text);
                        } else {
                            setToolTipText(null);
                        }
                    }
                });

            } else if (type == MessageType.OnShowPopupWidget) {
                // Each message creates and shows a new popup, tied to this widget, for the channel
                // id it names at the given bounds.
                final OnShowPopupWidgetMessage onShowPopupWidgetMessage = (OnShowPopupWidgetMessage) message;

                final int channelId = onShowPopupWidgetMessage.getChannelId();
                final Rectangle rect = onShowPopupWidgetMessage.getPopupBounds();

                final LightWeightPopup popup = new LightWeightPopup(LightWeightWidget.this, channelId, rect);

                popup.show();

            } else if (type == MessageType.OnGetParentForWindowlessPlugin) {
                // On Windows the native handle of this component's window is written into the
                // received message object. On other platforms the message is left as it arrived.
                final OnGetParentForWindowlessPluginMessage getParentMessage = (OnGetParentForWindowlessPluginMessage) message;

                if (Environment.isWindows()) {
                    final long hwnd = Native.getInstance().getWindowHandle(LightWeightWidget.this);
                    getParentMessage.setHandle(hwnd);
                }
            }
        }
    }

    /**
     * Forwards this component's new bounds, including its position in the parent, to the setBounds
     * override, which only queues a message to Chromium.
     */
    final class ResizeListener extends ComponentAdapter {

        @Override
        public void componentResized(final ComponentEvent event) {
            final Component c = event.getComponent();

            if (c != null) {
                final Rectangle bounds = c.getBounds();

                setBounds(bounds);
            }
        }
    }

    /*
     * The adapter to handle the key events issued by the LightWeightWidget.
     */
    final class KeyHandler extends KeyAdapter {

        /**
         * A press that passes the checks is forwarded and then re-dispatched to the parent
         * container. The Mac shortcut handler runs afterwards whatever the checks decided.
         */
        @Override
        public void keyPressed(final KeyEvent event) {
            if (shouldHandleKeyEvent(event)) {
                forwardKeyPressedEvent(event);
                dispatchToParent(event);
            }
            if (macShortcutSupport != null) {
                macShortcutSupport.handleKeyPress(event);
            }
        }

        @Override
        public void keyTyped(final KeyEvent event) {
            // The typed Enter suppression happens in shouldHandleKeyEvent, so a suppressed Enter
            // is neither forwarded nor passed to the parent.
            if (shouldHandleKeyEvent(event)) {
                forwardKeyTypedEvent(event);
                dispatchToParent(event);
            }
        }

        @Override
        public void keyReleased(final KeyEvent event) {
            if (shouldHandleKeyEvent(event)) {
                forwardKeyReleasedEvent(event);
                dispatchToParent(event);
            }
        }

        /**
         * The same event object is dispatched to the parent, so its source is still this
         * component.
         */
        private void dispatchToParent(KeyEvent event) {
            Container parent = getParent();
            if (parent != null) {
                parent.dispatchEvent(event);
            }
        }

        /**
         * A typed Enter while suppressEnter is set is dropped before the user handler is
         * consulted. KeyEvent.VK_ENTER equals '\n', the key char of a typed Enter. A handler
         * returning true keeps the event; one that throws is logged, and the event is still
         * handled.
         */
        private boolean shouldHandleKeyEvent(KeyEvent event) {
            boolean isEnterKeyEvent = event.getKeyChar() == KeyEvent.VK_ENTER;
            boolean isKeyTypedEvent = event.getID() == KeyEvent.KEY_TYPED;

            if (isKeyTypedEvent && isEnterKeyEvent && suppressEnter) {
                return false;
            }

            if (keyEventsHandler != null) {
                try {
                    return !keyEventsHandler.handle(event);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "The KeyEventsHandler.handle() method has thrown exception: ", e);
                }
            }
            return true;
        }
    }

    /*
     * The adapter to handle the mouse events issued by the LightWeightWidget.
     */
    final class MouseHandler extends MouseAdapter {

        /**
         * The parent sees the press before Chromium does. Focus is requested even when the handler
         * kept the event, so clicking the page always moves keyboard focus here.
         */
        @Override
        public void mousePressed(final MouseEvent event) {
            if (shouldForwardMouseEvent(event)) {
                dispatchToParent(event);
                forwardMouseEvent(event);
            }
            requestFocus();
        }

        @Override
        public void mouseReleased(final MouseEvent event) {
            if (shouldForwardMouseEvent(event)) {
                dispatchToParent(event);
                forwardMouseEvent(event);
            }
        }

        @Override
        public void mouseEntered(final MouseEvent event) {
            if (shouldForwardMouseEvent(event)) {
                dispatchToParent(event);
                forwardMouseEvent(event);
            }
        }

        /**
         * Clicks go only to the parent. Chromium gets the press and release, and the click count
         * travels with those.
         */
        @Override
        public void mouseClicked(final MouseEvent event) {
            if (shouldForwardMouseEvent(event)) {
                dispatchToParent(event);
            }
        }

        /**
         * Reached only through the super call in processMouseMotionEvent, which has already
         * forwarded moves to Chromium, so here the event only goes to the parent.
         */
        @Override
        public void mouseMoved(final MouseEvent event) {
            if (shouldForwardMouseEvent(event)) {
                dispatchToParent(event);
            }
        }

        /**
         * Runs only for drags during a pending drag started by Chromium, because other drags
         * bypass the Swing motion listeners. These drags are kept from Chromium.
         */
        @Override
        public void mouseDragged(final MouseEvent event) {
            if (shouldForwardMouseEvent(event)) {
                dispatchToParent(event);
            }
        }

        @Override
        public void mouseExited(final MouseEvent event) {
            if (shouldForwardMouseEvent(event)) {
                dispatchToParent(event);
                forwardMouseEvent(event);
            }
        }

        /**
         * The parent sees the wheel event first, unconsumed. The event is then consumed in every
         * case, even when the handler kept it from Chromium.
         */
        @Override
        public void mouseWheelMoved(final MouseWheelEvent event) {
            if (shouldForwardMouseEvent(event)) {
                dispatchToParent(event);
                forwardMouseWheelEvent(event);
            }
            event.consume();
        }

        /**
         * The event keeps coordinates relative to this component. They are not converted to the
         * parent's coordinate space.
         */
        private void dispatchToParent(MouseEvent event) {
            Container parent = getParent();
            if (parent != null) {
                parent.dispatchEvent(event);
            }
        }

    }

    /*
     * Handles focus related events and forwards them to the widget.
     */
    final class FocusHandler extends FocusAdapter {

        @Override
        public void focusGained(final FocusEvent event) {
            focus();
        }

        @Override
        public void focusLost(final FocusEvent event) {
            unfocus();
        }
    }

    /*
     * Handles window move events and forwards them to the widget.
     */
    final class MoveListener extends ComponentAdapter {

        /**
         * A move of the ancestor window may put it on another monitor, so the screen id is looked
         * up and sent again.
         */
        @Override
        public void componentMoved(ComponentEvent event) {
            sendScreenId();
        }

    }

    /*
     * Handles invalidation of current Channel.
     */
    final class ChannelRemovalListener extends IPCChannelAdapter {

        /**
         * The IPC listener hears the removal of every channel. Only a channel matching this
         * widget's id and type deactivates it.
         */
        @Override
        public void onChannelRemoved(final Channel channel) {
            final Channel thisChannel = getChannel();

            final boolean identifiersMatch = channel.getChannelId() == thisChannel.getChannelId();
            final boolean typesMatch = channel.getType() == thisChannel.getType();

            if (identifiersMatch && typesMatch) {
                deactivate();
            }
        }
    }

    /*
     * The instance of this class executes desired drag and drop operations.
     */
    final class DragAndDropHandler extends DragSourceAdapter
            implements DropTargetListener {

        /**
         * True from an accepted dragEnter until dragExit or drop. While it is false, dragOver
         * sends nothing and sendDropMessage sends only DragEnded.
         */
        private boolean dragActive;

        /**
         * Set when a drag leaves the component. dragDropEnd uses it to end a drag that started
         * here and was dropped elsewhere.
         */
        private boolean dragExited;

        /**
         * {@inheritDoc}
         */
        @Override
        public void dragEnter(final DropTargetDragEvent event) {
            // The drag is rejected when drag and drop is disabled, or when nothing could be read
            // from the transferable. Otherwise the drag is marked active and entered at its screen
            // position.
            if (!dragAndDropSupport.isDragAndDropEnabled()) {
                event.rejectDrag();
                return;
            }

            updateDragData(event.getTransferable());

            if (dragAndDropSupport.getData() == null) {
                event.rejectDrag();
                return;
            }

            dragActive = true;
            dragExited = false;

            // Local plus component origin gives the screen point. sendDragEnterMessage subtracts
            // the origin again to get local coordinates.
            final Point screenPoint = getLocationOnScreen();
            final Point localPoint = event.getLocation();

            final Point globalPoint = new Point(screenPoint.x + localPoint.x, screenPoint.y + localPoint.y);
            sendDragEnterMessage(globalPoint, dragAndDropSupport.getData());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void dragExit(final DropTargetEvent event) {
            // Leave is sent with zero coordinates and no operation, and only if the drag had
            // entered. The flags are updated in every case.
            if (dragActive && !getChannel().isClosed()) {
                final DragAndDropData dragData = dragAndDropSupport.getData();

                getChannel().send(new DragTargetMessage(
                        MessageUIDGenerator.generate(),
                        DragTargetMessage.Flag.DragTargetDragLeave,
                        0, 0, 0, 0,
                        DragTargetMessage.WebDragOperation.WebDragOperationNone, 0,
                        dragData.getURL(), dragData.getURLTitle(), dragData.getText(),
                        dragData.getHTML(), dragData.getCustomData(), dragData.getHTMLBaseURL()
                ));
            }

            dragActive = false;
            dragExited = true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void dragOver(final DropTargetDragEvent event) {
            final Point screenPoint = getLocationOnScreen();
            final Point localPoint = event.getLocation();

            final Point globalPoint = new Point(screenPoint.x + localPoint.x, screenPoint.y + localPoint.y);

            // On Windows the local and screen values are divided by the scale factor. For example,
            // local x 150 at factor 1.5 becomes 100.
            if (dragActive) {
                final Point screenPoint1 = getLocationOnScreen();

                int x = globalPoint.x - screenPoint1.x;
                int y = globalPoint.y - screenPoint1.y;
                int screenX = globalPoint.x;
                int screenY = globalPoint.y;

                if (Environment.isWindows()) {
                    double deviceScaleFactor = memoryImage.getDeviceScaleFactor();
                    x = (int) (x / deviceScaleFactor);
                    y = (int) (y / deviceScaleFactor);
                    screenX /= deviceScaleFactor;
                    screenY /= deviceScaleFactor;
                }
                final DragAndDropData dragData = dragAndDropSupport.getData();

                if (!getChannel().isClosed()) {
                    getChannel().send(new DragTargetMessage(
                            MessageUIDGenerator.generate(),
                            DragTargetMessage.Flag.DragTargetDragOver,
                            x, y, screenX, screenY,
                            DragTargetMessage.WebDragOperation.WebDragOperationEvery, 0,
                            dragData.getURL(), dragData.getURLTitle(), dragData.getText(),
                            dragData.getHTML(), dragData.getCustomData(), dragData.getHTMLBaseURL()
                    ));
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void dropActionChanged(final DropTargetDragEvent event) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void drop(final DropTargetDropEvent event) {
            // On Mac the drop is accepted first, then the data is read from the transferable and a
            // fresh DragEnter is sent before the drop. Success is reported to AWT in every case,
            // and the drag is marked inactive.
            final Point screenPoint = getLocationOnScreen();
            final Point localPoint = event.getLocation();

            final Point globalPoint = new Point(screenPoint.x + localPoint.x, screenPoint.y + localPoint.y);

            if (Environment.isMac()) {
                event.acceptDrop(event.getDropAction());
                updateDragData(event.getTransferable());

                sendDragEnterMessage(globalPoint, dragAndDropSupport.getData());
            }
            sendDropMessage(globalPoint, dragActive, dragAndDropSupport.getData());

            event.dropComplete(true);

            dragActive = false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void dragDropEnd(final DragSourceDropEvent event) {
            // For a drag started from this component, DragSourceDropEvent gives the location in
            // screen coordinates. A drop message is sent only if the drag had left the component.
            if (dragExited) {
                sendDropMessage(event.getLocation(), dragActive, dragAndDropSupport.getData());
            }
        }

        /**
         * Keeps the URL, text, HTML and custom data found in the transferable. The URL title and
         * HTML base URL are set to empty strings.
         */
        private void updateDragData(final Transferable transferable) {
            final TransferableWrapper wrapper = new TransferableWrapper(transferable);

            dragAndDropSupport.setData(new DragAndDropData(wrapper.getURL(), "", wrapper.getText(),
                            wrapper.getHTML(), wrapper.getCustomData(), ""
                    )
            );
        }

        /**
         * Converts the global point back to component-local coordinates, scaling by the device
         * factor on Windows, and announces the drag with every operation allowed.
         */
        private void sendDragEnterMessage(Point globalPosition, final DragAndDropData data) {
            final Point screenPoint = getLocationOnScreen();

            int x = globalPosition.x - screenPoint.x;
            int y = globalPosition.y - screenPoint.y;
            int screenX = globalPosition.x;
            int screenY = globalPosition.y;

            if (Environment.isWindows()) {
                double deviceScaleFactor = memoryImage.getDeviceScaleFactor();
                x = (int) (x / deviceScaleFactor);
                y = (int) (y / deviceScaleFactor);
                screenX /= deviceScaleFactor;
                screenY /= deviceScaleFactor;
            }
            if (!getChannel().isClosed()) {
                getChannel().send(new DragTargetMessage(MessageUIDGenerator.generate(),
                        DragTargetMessage.Flag.DragTargetDragEnter,
                        x, y, screenX, screenY,
                        DragTargetMessage.WebDragOperation.WebDragOperationEvery,
                        0,
                        data.getURL(), data.getURLTitle(), data.getText(),
                        data.getHTML(), data.getCustomData(), data.getHTMLBaseURL()));
            }
        }

        /**
         * Local coordinates stay 0 unless the drag is active. In that case they are recomputed
         * from the global point and a Drop message is sent.
         */
        private void sendDropMessage(Point globalPosition, boolean dragActive, final DragAndDropData data) {
            int localX = 0;
            int localY = 0;
            int screenX = globalPosition.x;
            int screenY = globalPosition.y;

            if (Environment.isWindows()) {
                double deviceScaleFactor = memoryImage.getDeviceScaleFactor();
                localX /= deviceScaleFactor;
                localY /= deviceScaleFactor;
                screenX /= deviceScaleFactor;
                screenY /= deviceScaleFactor;
            }

            final DragTargetMessage.WebDragOperation operation = DragTargetMessage.WebDragOperation.WebDragOperationEvery;

            if (dragActive) {
                final Point screenPoint1 = getLocationOnScreen();
                localX = globalPosition.x - screenPoint1.x;
                localY = globalPosition.y - screenPoint1.y;
                if (Environment.isWindows()) {
                    double deviceScaleFactor = memoryImage.getDeviceScaleFactor();
                    localX = (int) (localX / deviceScaleFactor);
                    localY = (int) (localY / deviceScaleFactor);
                }
                if (!getChannel().isClosed()) {
                    getChannel().send(new DragTargetMessage(MessageUIDGenerator.generate(),
                            DragTargetMessage.Flag.DragTargetDrop,
                            localX, localY, screenX, screenY, operation,
                            0,
                            data.getURL(), data.getURLTitle(), data.getText(), data.getHTML(),
                            data.getCustomData(), data.getHTMLBaseURL()));
                }
            }

            // DragEnded is sent even for an inactive drag. It carries local (0,0) in that case,
            // plus the screen point and the operation's ordinal.
            if (!getChannel().isClosed()) {
                getChannel().send(new DragEndedMessage(MessageUIDGenerator.generate(), localX, localY, screenX, screenY, operation.ordinal()));

            }
            // Clearing the data means the next dragEnter or Mac drop must read it from the
            // transferable again.
            dragAndDropSupport.setData(null);
        }

    }
}

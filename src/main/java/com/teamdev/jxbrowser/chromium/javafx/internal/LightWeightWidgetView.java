/*
 * Displays frames drawn by a separate renderer process on a JavaFX Canvas and sends the user's
 * input back over an IPC channel. A channel listener registered in the constructor handles paint,
 * cursor, tooltip, focus-traversal, popup and lifecycle messages. Pixel data is copied into a
 * shared MemoryImage and then drawn on the JavaFX thread. Input handlers and the size and focus
 * listeners are attached only while the render view is shown, and showRenderView and
 * hideRenderView toggle them as a pair. Renderer messages, channel removal and parent changes
 * drive that toggle. Scene and window listeners follow the window that hosts the canvas, so that
 * on Mac a window move reports the current screen id.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.sun.javafx.scene.NodeHelper;
import com.sun.javafx.scene.traversal.Direction;
import com.sun.javafx.scene.traversal.TraversalMethod;
import com.teamdev.jxbrowser.chromium.InputEventsHandler;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.MacShortcutSupport;
import com.teamdev.jxbrowser.chromium.internal.SharedMemory;
import com.teamdev.jxbrowser.chromium.internal.SharedMemoryLibrary;
import com.teamdev.jxbrowser.chromium.internal.TaskExecutor;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCChannelAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCChannelListener;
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
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShowPopupWidgetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTakeFocusMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTooltipChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ScreenChangedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetBoundsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.UnfocusMessage;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.transform.Affine;
import javafx.stage.Window;

import javax.swing.SwingUtilities;

/**
 * A resizable canvas whose content is the last frame copied into memoryImage; its size comes
 * entirely from the parent layout.
 */
public class LightWeightWidgetView extends Canvas {

    private static final Logger logger = LoggerProvider.getBrowserLogger();

    private final IPC ipc;
    private final Channel channel;
    private final NativeKeyCodes nativeKeyCodes;
    /**
     * Frame buffer shared by the paint path, drag-and-drop support and getImage. Its visible flag
     * also records whether the input handlers and listeners are currently attached.
     */
    private final MemoryImage memoryImage;
    private final IPCChannelListener ipcChannelListener;
    private final DragAndDropSupport dragAndDropSupport;
    private final KeyHandler keyHandler;
    private final FocusListener focusListener;
    private final MouseHandler mouseHandler;
    private final ScrollHandler scrollHandler;
    /**
     * Background executor used only by setBounds, so bounds messages are sent from its thread
     * rather than the caller's; dispose stops it.
     */
    private final TaskExecutor executor;
    private final WindowXListener xListener;
    private final WindowYListener yListener;
    private final SizeListener widthListener;
    private final SizeListener heightListener;
    private final EventHandler<DragEvent> dragListener;
    private final SceneChangeListener sceneListener;
    private final WindowChangeListener windowListener;
    /**
     * Scene and window currently observed, kept so their listeners can be removed when either is
     * replaced.
     */
    private Scene scene;
    private Window window;
    /**
     * Assigned by a task queued with Platform.runLater in the constructor, so it is null until
     * that task has run on the JavaFX thread.
     */
    private Tooltip tooltip;
    private InputEventsHandler<KeyEvent> keyEventsHandler;
    private InputEventsHandler<MouseEvent> mouseEventsHandler;
    private InputEventsHandler<ScrollEvent> scrollEventsHandler;
    /**
     * When true, typed events whose character is a carriage return are not forwarded to the
     * renderer.
     */
    private boolean ignoreEnterKey;
    /**
     * Optional; when set it receives every key-pressed event, whatever the forwarding decision
     * was.
     */
    private MacShortcutSupport<KeyEvent> macShortcutSupport;

    /**
     * Wires the channel, scene and parent listeners but attaches no input handlers; those are
     * added by showRenderView once the renderer reports creation or the view gains a parent.
     */
    public LightWeightWidgetView(IPC ipc, Channel channel) {
        this.ipc = ipc;
        this.channel = channel;
        this.memoryImage = new MemoryImage();
        this.nativeKeyCodes = new NativeKeyCodes();
        this.ipcChannelListener = new RenderChannelListener();
        this.dragAndDropSupport = new DragAndDropSupport(channel, memoryImage);
        this.dragListener = dragAndDropSupport.getDragListener();
        // The canvas must be focus traversable to receive key events. A mouse press requests
        // focus, which, while the render view is shown, makes FocusListener send a Focus message.
        setFocusTraversable(true);
        setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                requestFocus();
            }
        });
        this.widthListener = new SizeListener();
        this.heightListener = new SizeListener();
        this.focusListener = new FocusListener();
        this.mouseHandler = new MouseHandler();
        this.keyHandler = new KeyHandler();
        this.scrollHandler = new ScrollHandler();
        this.xListener = new WindowXListener();
        this.yListener = new WindowYListener();
        this.sceneListener = new SceneChangeListener();
        this.windowListener = new WindowChangeListener();
        // Started at once so that setBounds calls made before any resize can queue work
        // immediately.
        this.executor = new TaskExecutor("Swing WidgetView Resize Task Executor");
        executor.start();

        // Platform.runLater runs tasks in submission order, so tooltip tasks queued later by
        // setToolTipText find the Tooltip already created.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                tooltip = new Tooltip();
            }
        });

        // Lets the scene and window listeners follow the window that currently hosts the canvas.
        sceneProperty().addListener(sceneListener);

        // Lets RenderChannelListener hide the render view when this view's channel is removed.
        getIPC().addIPCChannelListener(ipcChannelListener);

        // Dispatches renderer messages by type; work that touches the canvas, cursor, focus or
        // tooltip is posted to the JavaFX thread, and message types not listed here are ignored.
        getChannel().addChannelListener(new ChannelListener() {
            @Override
            public void onMessageReceived(Message message) {
                MessageType updateType;
                // For paint messages, the shared memory described by the message is copied into
                // memoryImage on the receiving thread, and only then is the whole image redrawn on
                // the JavaFX thread.
                if ((updateType = message.getType()) == MessageType.OnPaint) {
                    OnPaintMessage event = (OnPaintMessage) message;
                    long pid = event.getPid();
                    long sharedMemoryHandle = event.getSharedMemoryHandle();
                    int sharedMemoryCapacity = event.getSharedMemoryCapacity();
                    int clientWidth = event.getClientWidth();
                    int clientHeight = event.getClientHeight();
                    int rectX = event.getRectX();
                    int rectY = event.getRectY();
                    int rectWidth = event.getRectWidth();
                    int rectHeight = event.getRectHeight();
                    // The damaged region in renderer coordinates; it is passed to updatePixels
                    // together with the shared memory of the full client size.
                    Rectangle rectangle = new Rectangle(rectX, rectY, rectWidth, rectHeight);
                    Dimension dimension = new Dimension(clientWidth, clientHeight);
                    String memoryFilePath = event.getMemoryFilePath();
                    double deviceScaleFactor = event.getDeviceScaleFactor();
                    SharedMemory memory =
                            new SharedMemory(pid, sharedMemoryHandle, sharedMemoryCapacity, dimension,
                                             memoryFilePath, deviceScaleFactor);
                    memoryImage.updatePixels(memory, rectangle);
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is drawn while the render view is hidden or before a first
                            // frame has initialized the image, even though the pixels were already
                            // copied.
                            if (memoryImage.isVisible()) {
                                if (memoryImage.isInitialized()) {
                                    int width = memoryImage.getWidth();
                                    int height = memoryImage.getHeight();
                                    GraphicsContext graphicsContext = getGraphicsContext2D();

                                    // On Mac, only the scale entries of the current transform are
                                    // replaced, with the reciprocal of the frame's scale factor; a
                                    // factor of 2.0 sets them to 0.5, so an image drawn 1600 wide
                                    // covers 800 canvas units.
                                    if (Environment.isMac()) {
                                        double scaleFactor = 1d / memoryImage.getDeviceScaleFactor();
                                        Affine transform = graphicsContext.getTransform();
                                        transform.setMxx(scaleFactor);
                                        transform.setMyy(scaleFactor);
                                        graphicsContext.setTransform(transform);
                                    }

                                    graphicsContext.drawImage(memoryImage.getImage(),
                                                              0, 0, width, height);
                                }
                            }
                        }
                    });
                } else if (updateType == MessageType.OnCursorChange) {
                    OnCursorChangeMessage changeMessage = (OnCursorChangeMessage) message;
                    // The cursor data is captured here, and the JavaFX cursor is built from it and
                    // set on the JavaFX thread.
                    final int cursorType = changeMessage.getCursorType();
                    final byte[] pixels = changeMessage.getPixels();
                    final int width = changeMessage.getWidth();
                    final int height = changeMessage.getHeight();
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            setCursor(CursorType.toJavaCursor(cursorType, pixels, width, height));
                        }
                    });
                } else if (updateType == MessageType.OnRenderViewGone) {
                    // A gone render view stops drawing and detaches all input forwarding until a
                    // create message or a new parent shows it again.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            hideRenderView();
                        }
                    });
                } else if (updateType == MessageType.OnRenderViewCreated) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            showRenderView();
                        }
                    });
                } else if (updateType == MessageType.OnTakeFocus) {
                    OnTakeFocusMessage focusMessage = (OnTakeFocusMessage) message;
                    boolean reverse = focusMessage.isReverse();
                    // The reverse flag picks the traversal direction: true moves focus to the
                    // previous node, and false moves it to the next, as a keyboard traversal from
                    // this canvas.
                    final Direction direction = reverse ? Direction.PREVIOUS : Direction.NEXT;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            NodeHelper.traverse(LightWeightWidgetView.this, direction, TraversalMethod.KEY);
                        }
                    });
                } else if (updateType == MessageType.OnTooltipChange) {
                    OnTooltipChangeMessage tooltipChangeMessage = (OnTooltipChangeMessage) message;
                    final String tooltipText = tooltipChangeMessage.getTooltipText();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // A null or empty text clears the tooltip; setToolTipText then posts
                            // the change again to the JavaFX thread.
                            if (tooltipText != null && tooltipText.length() > 0) {
                                setToolTipText(tooltipText);
                            } else {
                                setToolTipText(null);
                            }
                        }
                    });
                } else if (updateType == MessageType.OnShowPopupWidget) {
                    OnShowPopupWidgetMessage showPopupWidgetMessage = (OnShowPopupWidgetMessage) message;
                    int popupId = showPopupWidgetMessage.getChannelId();
                    Rectangle popupBounds = showPopupWidgetMessage.getPopupBounds();
                    // Each popup message builds a new LightWeightPopup bound to this view, using
                    // the popup's own channel id and bounds, and shows it right away.
                    LightWeightPopup lwPopup = new LightWeightPopup(LightWeightWidgetView.this, popupId, popupBounds);
                    lwPopup.show();
                } else if (updateType == MessageType.OnGetParentForWindowlessPlugin) {
                    OnGetParentForWindowlessPluginMessage getParentMessage =
                            (OnGetParentForWindowlessPluginMessage) message;
                    Native nativeApi = Native.getInstance();
                    // The reply reuses the request message, filled with the native handle of the
                    // window hosting this view's scene, so the view must be in a scene when this
                    // message arrives.
                    long windowHandle = nativeApi.getWindowHandle(getScene().getWindow());
                    getParentMessage.setHandle(windowHandle);
                    getChannel().send(getParentMessage);
                }
            }
        });
        // Gaining a parent shows the render view and losing one hides it.
        parentProperty().addListener(new ParentChangeListener(this));
    }

    /**
     * Read by KeyHandler on every key event; only typed carriage returns are affected.
     */
    final void setIgnoreEnterKey(boolean ignoreEnterKey) {
        this.ignoreEnterKey = ignoreEnterKey;
    }

    /**
     * Resizable with unbounded maximum and zero preferred size, so the parent layout alone decides
     * the canvas size.
     */
    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public double maxWidth(double height) {
        return Double.MAX_VALUE;
    }

    @Override
    public double maxHeight(double width) {
        return Double.MAX_VALUE;
    }

    @Override
    public double prefWidth(double height) {
        return 0;
    }

    @Override
    public double prefHeight(double width) {
        return 0;
    }

    /**
     * Setting width and height fires SizeListener while the render view is shown, which in turn
     * sends new bounds to the renderer.
     */
    @Override
    public void resize(double width, double height) {
        setWidth(width);
        setHeight(height);
    }

    /**
     * Returns memoryImage's current image, not a snapshot of what the canvas shows.
     */
    public Image getImage() {
        return this.memoryImage.getImage();
    }

    public void setDragAndDropEnabled(boolean enabled) {
        dragAndDropSupport.setDragAndDropEnabled(enabled);
    }

    public boolean isDragAndDropEnabled() {
        return dragAndDropSupport.isDragAndDropEnabled();
    }

    /**
     * The frame's scale factor, used to divide mouse coordinates on Windows and to scale drawing
     * on Mac.
     */
    public double getDeviceScaleFactor() {
        return memoryImage.getDeviceScaleFactor();
    }

    /**
     * Each handler is asked before forwarding: a true result from handle keeps the event from the
     * renderer, while a null handler lets every event through.
     */
    public void setKeyEventsHandler(InputEventsHandler<KeyEvent> keyEventsHandler) {
        this.keyEventsHandler = keyEventsHandler;
    }

    public void setMouseEventsHandler(InputEventsHandler<MouseEvent> mouseEventsHandler) {
        this.mouseEventsHandler = mouseEventsHandler;
    }

    public void setScrollEventsHandler(InputEventsHandler<ScrollEvent> scrollEventsHandler) {
        this.scrollEventsHandler = scrollEventsHandler;
    }

    public void setMacShortcutSupport(MacShortcutSupport<KeyEvent> macShortcutSupport) {
        this.macShortcutSupport = macShortcutSupport;
    }

    /**
     * Always applied on the JavaFX thread: null uninstalls the tooltip, and any other text,
     * including an empty one, sets and installs it.
     */
    public void setToolTipText(String text) {
        final String tooltipText = text;

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (tooltipText == null) {
                    Tooltip.uninstall(LightWeightWidgetView.this, tooltip);
                } else {
                    tooltip.setText(tooltipText);
                    Tooltip.install(LightWeightWidgetView.this, tooltip);
                }
            }
        });
    }

    /**
     * Detaches the scene and IPC channel listeners and stops the resize executor.
     */
    protected void dispose() {
        sceneProperty().removeListener(sceneListener);
        getIPC().removeIPCChannelListener(ipcChannelListener);
        executor.stop();
    }

    /**
     * Guarded by the visible flag, so repeated calls do nothing. Clearing the flag also stops
     * queued paint tasks from drawing.
     */
    protected void hideRenderView() {
        if (memoryImage.isVisible()) {
            memoryImage.setVisible(false);
            widthProperty().removeListener(widthListener);
            heightProperty().removeListener(heightListener);
            focusedProperty().removeListener(focusListener);
            removeEventHandler(MouseEvent.ANY, mouseHandler);
            removeEventHandler(KeyEvent.ANY, keyHandler);
            removeEventHandler(ScrollEvent.ANY, scrollHandler);
            removeEventHandler(DragEvent.ANY, dragListener);
        }
    }

    /**
     * Handlers are added only when the view was hidden, so repeated create messages or parent
     * changes never register them twice.
     */
    protected void showRenderView() {
        if (!memoryImage.isVisible()) {
            memoryImage.setVisible(true);
            widthProperty().addListener(widthListener);
            heightProperty().addListener(heightListener);
            focusedProperty().addListener(focusListener);
            addEventHandler(MouseEvent.ANY, mouseHandler);
            addEventHandler(KeyEvent.ANY, keyHandler);
            addEventHandler(ScrollEvent.ANY, scrollHandler);
            addEventHandler(DragEvent.ANY, dragListener);
        }
    }

    protected IPC getIPC() {
        return ipc;
    }

    protected Channel getChannel() {
        return channel;
    }

    /**
     * Maps deltaY to a scroll amount of deltaY / 40 * 3, truncated. For example, deltaY 40 gives 3
     * and -120 gives -9, while 10 truncates to 0, and a zero amount is sent with direction -1.
     */
    public void forwardMouseWheelEvent(ScrollEvent mouseWheelEvent) {
        int scrollbarPixelsPerLine = 33;
        int screenX = (int) mouseWheelEvent.getScreenX();
        int screenY = (int) mouseWheelEvent.getScreenY();
        int x = (int) mouseWheelEvent.getX();
        int y = (int) mouseWheelEvent.getY();
        // Client coordinates are the same node-local values as x and y.
        int clientX = (int) mouseWheelEvent.getX();
        int clientY = (int) mouseWheelEvent.getY();
        int ticks = 40;
        double wheelRotation = mouseWheelEvent.getDeltaY();
        int scrollAmount = (int) (wheelRotation / ticks * 3);
        int direction = scrollAmount > 0 ? 1 : -1;
        int nativeModifiers = FXUtil.getModifiers(mouseWheelEvent);
        boolean shiftDown = mouseWheelEvent.isShiftDown();
        // On Windows, the local and client coordinates are divided by the device scale factor, but
        // the screen coordinates are not; with a factor of 1.5, x 300 becomes 200.
        if (Environment.isWindows()) {
            double scaleFactor = memoryImage.getDeviceScaleFactor();
            x = (int) (x / scaleFactor);
            y = (int) (y / scaleFactor);
            clientX = (int) (clientX / scaleFactor);
            clientY = (int) (clientY / scaleFactor);
        }

        // Once the channel is closed, the event is dropped without notice.
        if (!channel.isClosed()) {
            this.channel.send(new ForwardMouseWheelMessage(MessageUIDGenerator.generate(), x, y, screenX,
                                                           screenY, clientX, clientY, 0,
                                                           direction, scrollAmount, 0, nativeModifiers,
                                                           shiftDown, scrollbarPixelsPerLine));
        }
    }

    public void forwardMouseEvent(MouseEvent me) {
        int type = FXUtil.getNativeEventType(me);
        int x = (int) me.getX();
        int y = (int) me.getY();
        int sx = (int) me.getScreenX();
        int sy = (int) me.getScreenY();
        int button;
        MouseButton fxButton;
        // Enum compareTo returns zero only for the same constant; buttons other than these three,
        // including NONE, map to NOBUTTON.
        if ((fxButton = me.getButton()).compareTo(MouseButton.PRIMARY) == 0) {
            button = MouseButtonType.PRIMARY.getValue();
        } else if (fxButton.compareTo(MouseButton.MIDDLE) == 0) {
            button = MouseButtonType.MIDDLE.getValue();
        } else if (fxButton.compareTo(MouseButton.SECONDARY) == 0) {
            button = MouseButtonType.SECONDARY.getValue();
        } else {
            button = MouseButtonType.NOBUTTON.getValue();
        }

        int clicks = me.getClickCount();
        // The time sent is the wall-clock time at forwarding, not the time stored in the event.
        long time = new Date().getTime();
        int modifiers = FXUtil.getNativeModifiers(me);

        // Unlike wheel events, the screen coordinates are scaled too; the scaled local x and y are
        // sent twice, as position and as client position.
        if (Environment.isWindows()) {
            double scaleFactor = memoryImage.getDeviceScaleFactor();
            x = (int) (x / scaleFactor);
            y = (int) (y / scaleFactor);
            sx = (int) (sx / scaleFactor);
            sy = (int) (sy / scaleFactor);
        }

        if (!channel.isClosed()) {
            this.channel.send(new ForwardMouseMessage(MessageUIDGenerator.generate(), type, x, y, sx, sy, x, y,
                                                      button, clicks, time, modifiers));
        }
    }

    public void forwardKeyEvent(KeyEvent event) {
        int type = FXUtil.getNativeEventType(event);
        // Only the first UTF-16 char of the event's character is sent; an empty string leaves the
        // null character.
        String character = event.getCharacter();
        char ch = '\0';

        if (!character.isEmpty()) {
            ch = character.charAt(0);
        }

        int modifiers = FXUtil.getModifiers(event);
        KeyCode keyCode = event.getCode();
        int nativeKeyCode = nativeKeyCodes.toNativeKeyCode(keyCode);
        // The enter flag comes from the key code, so it is set for pressed and released events
        // whose character carries nothing.
        boolean enter = event.getCode() == KeyCode.ENTER;

        if (!this.channel.isClosed()) {
            int messageUID = MessageUIDGenerator.generate();
            this.channel.send(new ForwardKeyboardMessage(messageUID, type, nativeKeyCode, enter, ch, 0,
                                                         modifiers));
        }
    }

    public void setBounds(Rectangle bounds) {
        // The copy keeps later changes to the caller's rectangle out of the queued message, which
        // is sent on the executor thread once the channel is checked there.
        final Rectangle newBounds = new Rectangle(bounds);

        executor.invoke(new Runnable() {
            @Override
            public void run() {
                if (!channel.isClosed()) {
                    int messageUID = MessageUIDGenerator.generate();
                    channel.send(new SetBoundsMessage(messageUID, newBounds));
                }
            }
        });
    }

    /**
     * Called by FocusListener; nothing is sent once the channel is closed.
     */
    public void focus() {
        if (!channel.isClosed()) {
            this.channel.send(new FocusMessage(MessageUIDGenerator.generate()));
        }
    }

    public void unfocus() {
        if (!channel.isClosed()) {
            this.channel.send(new UnfocusMessage(MessageUIDGenerator.generate()));
        }
    }

    /**
     * On Mac, any change of the window's y position looks up the screen id of the native window
     * and reports it, logging failures without rethrowing; on other platforms nothing happens.
     */
    final class WindowYListener implements ChangeListener<Number> {

        @Override
        public final void changed(ObservableValue<? extends Number> observable, Number prevValue, Number newValue) {
            if (Environment.isMac()) {
                try {
                    Native nativeAPI = Native.getInstance();
                    long windowHandle = nativeAPI.getWindowHandle(window);
                    SharedMemoryLibrary memlib = SharedMemoryLibrary.getInstance();
                    long screenId = memlib.getScreenId(windowHandle);

                    if (!getChannel().isClosed()) {
                        getChannel().send(new ScreenChangedMessage(MessageUIDGenerator.generate(), screenId));
                    }
                } catch (Exception e) {
                    logger.severe("Failed to get and send screen id to Chromium. Cause: " +
                                  e.getMessage());
                }
            }
        }
    }

    /**
     * Same work as WindowYListener for x position changes; both are always attached and detached
     * together.
     */
    final class WindowXListener implements ChangeListener<Number> {

        @Override
        public final void changed(ObservableValue<? extends Number> observable, Number prevValue, Number newValue) {
            if (Environment.isMac()) {
                try {
                    Native nativeAPI = Native.getInstance();
                    long windowHandle = nativeAPI.getWindowHandle(window);
                    SharedMemoryLibrary memlib = SharedMemoryLibrary.getInstance();
                    long screenId = memlib.getScreenId(windowHandle);

                    if (!getChannel().isClosed()) {
                        getChannel().send(new ScreenChangedMessage(MessageUIDGenerator.generate(), screenId));
                    }
                } catch (Exception e) {
                    logger.severe("Failed to get and send screen id to Chromium. Cause: " +
                                  e.getMessage());
                }
            }
        }
    }

    /**
     * Moves the window listener from the old scene to the new one, and the x and y listeners from
     * the old window to the new one; a null new scene leaves nothing attached.
     */
    final class SceneChangeListener implements ChangeListener<Scene> {
        @Override
        public final void changed(ObservableValue<? extends Scene> observable, Scene prevScene, Scene newScene) {
            if (scene != null) {
                scene.windowProperty().removeListener(windowListener);

                if (window != null) {
                    window.xProperty().removeListener(xListener);
                    window.yProperty().removeListener(yListener);
                }

                window = null;
            }

            scene = newScene;

            if (scene != null) {
                scene.windowProperty().addListener(windowListener);

                // The window was cleared above when an old scene existed; this covers a first
                // scene arriving while a window is still held.
                if (window != null) {
                    window.xProperty().removeListener(xListener);
                    window.yProperty().removeListener(yListener);
                }

                // Picks up a window the new scene already has; later window replacements arrive
                // through WindowChangeListener.
                window = scene.getWindow();
                if (window != null) {
                    window.xProperty().addListener(xListener);
                    window.yProperty().addListener(yListener);
                }
            }
        }
    }

    /**
     * Moves the x and y listeners when the observed scene's window is replaced or cleared.
     */
    final class WindowChangeListener implements ChangeListener<Window> {

        @Override
        public final void changed(ObservableValue<? extends Window> observable, Window prevValue, Window newValue) {
            if (window != null) {
                window.xProperty().removeListener(xListener);
                window.yProperty().removeListener(yListener);
            }

            window = newValue;

            if (window != null) {
                window.xProperty().addListener(xListener);
                window.yProperty().addListener(yListener);
            }
        }
    }

    final class ScrollHandler implements EventHandler<ScrollEvent> {

        /**
         * Forwards when no handler is set, when it returns false, or when it throws; an exception
         * is logged and the event is still sent.
         */
        private boolean shouldForwardScroll(ScrollEvent event) {
            if (scrollEventsHandler != null) {
                try {
                    return !scrollEventsHandler.handle(event);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "The ScrollEventsHandler.handle() method has thrown " +
                                             "exception: ", e);
                    return true;
                }
            }

            return true;
        }

        @Override
        public final void handle(ScrollEvent event) {
            if (shouldForwardScroll(event)) {
                forwardMouseWheelEvent(event);
            }
        }
    }

    final class KeyHandler implements EventHandler<KeyEvent> {

        /**
         * The event handled before the current one; a typed tab is forwarded only after a Tab
         * press.
         */
        private WeakReference<KeyEvent> previousKeyEvent;

        private KeyHandler() {
            previousKeyEvent = new WeakReference<KeyEvent>(null);
        }

        /**
         * Checks in order: a typed carriage return is dropped while ignoreEnterKey is set, a typed
         * tab not directly preceded by a Tab press is dropped, and then the user handler decides.
         */
        private boolean shouldForwardKey(KeyEvent keyEvent) {
            String character = keyEvent.getCharacter();
            char ch = '\0';

            if (!character.isEmpty()) {
                ch = character.charAt(0);
            }

            boolean enter = ch == '\r';
            if (KeyEvent.KEY_TYPED.equals(keyEvent.getEventType()) && enter && ignoreEnterKey) {
                return false;
            }

            // Garbage collection may clear the weak reference, in which case no Tab press is seen
            // and the following typed tab is dropped.
            KeyEvent previous = previousKeyEvent.get();
            boolean keyTabPressed = previous != null
                                    && KeyEvent.KEY_PRESSED.equals(previous.getEventType())
                                    && previous.getCode() == KeyCode.TAB;
            boolean keyTabTyped = "\t".equals(keyEvent.getCharacter())
                                  && KeyEvent.KEY_TYPED.equals(keyEvent.getEventType());

            if (keyTabTyped && !keyTabPressed) {
                return false;
            }

            if (keyEventsHandler != null) {
                try {
                    return !keyEventsHandler.handle(keyEvent);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "The KeyEventsHandler.handle() method has thrown " +
                                             "exception: ", e);
                    return true;
                }
            }

            return true;
        }

        @Override
        public final void handle(KeyEvent keyEvent) {
            // Tab events are consumed whether or not they are forwarded, keeping JavaFX focus
            // traversal from acting on them; focus leaves through the renderer's OnTakeFocus
            // message instead.
            if (keyEvent.getCode() == KeyCode.TAB) {
                keyEvent.consume();
            }

            if (shouldForwardKey(keyEvent)) {
                forwardKeyEvent(keyEvent);
            }
            // Recorded after the decision so the next event is compared with this one; every event
            // type is recorded, so any event between the press and the typed event breaks the
            // pairing.
            previousKeyEvent = new WeakReference<KeyEvent>(keyEvent);

            // Mac shortcut handling runs for pressed events even when the user handler consumed
            // them or they were not forwarded.
            if (macShortcutSupport != null &&
                KeyEvent.KEY_PRESSED.equals(keyEvent.getEventType())) {
                macShortcutSupport.handleKeyPress(keyEvent);
            }
        }
    }

    final class MouseHandler implements EventHandler<MouseEvent> {

        /**
         * Same rule as for scrolling: a null handler, a false result or an exception means the
         * event is forwarded.
         */
        private boolean shouldForwardMouse(MouseEvent mouseEvent) {
            if (mouseEventsHandler != null) {
                try {
                    return !mouseEventsHandler.handle(mouseEvent);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "The MouseEventsHandler.handle() method has thrown " +
                                             "exception: ", e);
                    return true;
                }
            }

            return true;
        }

        @Override
        public final void handle(MouseEvent mouseEvent) {
            // Drag-and-drop support looks first; when it reports the event as handled, the user
            // handler is not asked and nothing is forwarded.
            if (!dragAndDropSupport.handleMouseDragEvent(mouseEvent)) {
                if (shouldForwardMouse(mouseEvent)) {
                    forwardMouseEvent(mouseEvent);
                }
            }
        }
    }

    final class FocusListener implements ChangeListener<Boolean> {

        @Override
        public final void changed(ObservableValue<? extends Boolean> observable, Boolean prevValue, Boolean newValue) {
            // Reads isFocused() rather than the new value: gaining focus sends Focus and losing it
            // sends Unfocus.
            if (isFocused()) {
                focus();
            } else {
                unfocus();
            }
        }
    }


    final class SizeListener implements ChangeListener<Number> {

        @Override
        public final void changed(ObservableValue<? extends Number> observable, Number prevValue, Number newValue) {
            // One instance each serves width and height. Both current sizes are truncated, and
            // bounds at origin 0,0 are sent only when both are positive: 640.7 by 0 sends nothing,
            // while 640.7 by 480 sends 640 by 480.
            int newWidth = (int) getWidth();
            int newHeight = (int) getHeight();

            if (newWidth > 0 && newHeight > 0) {
                setBounds(new Rectangle(newWidth, newHeight));
            }
        }
    }

    final class RenderChannelListener extends IPCChannelAdapter {

        @Override
        public void onChannelRemoved(Channel channel) {
            Channel currentChannel = getChannel();
            // A channel matches only when both its id and its type equal those of this view's
            // channel; any other removed channel is ignored.
            boolean isSameChannelId = channel.getChannelId() == currentChannel.getChannelId();
            boolean sameTypes = channel.getType() == currentChannel.getType();

            if (isSameChannelId && sameTypes) {
                hideRenderView();
            }
        }
    }
}

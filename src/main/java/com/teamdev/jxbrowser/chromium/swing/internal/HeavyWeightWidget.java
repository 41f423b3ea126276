/*
 * Embeds a native browser frame in a Swing component and keeps the two in sync over an IPC
 * channel. When the component starts or stops showing, the frame is attached to or detached from
 * the native window handle, and the drag-and-drop setting, screen position and bounds are resent.
 * Resize and window-move events go through two task executors and then back to the event dispatch
 * thread to push fresh geometry. Focus changes on either side are mirrored to the other. Incoming
 * channel messages become AWT key and mouse events or gesture events for optional handlers. The
 * shared HeavyWeightWidgets registry lets a widget unfocus the frames of its peers.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.InputEventsHandler;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.events.GestureDevice;
import com.teamdev.jxbrowser.chromium.events.GestureEvent;
import com.teamdev.jxbrowser.chromium.events.GestureType;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.NativeModifiers;
import com.teamdev.jxbrowser.chromium.internal.TaskExecutor;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FrameAttachMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FrameFocusMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FrameMovedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FrameSetBoundsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetDeviceScaleFactorMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.HidePopupsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnFocusedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHandleGestureEventMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHandleKeyEventMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHandleMouseEventMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnKeyEventMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTakeFocusMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetDragDropEnabledMessage;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

public class HeavyWeightWidget extends Widget {
  private static final Logger logger = LoggerProvider.getBrowserLogger();
  /**
   * Runs resize work before it hops back to the event dispatch thread; started in addNotify and
   * stopped in removeNotify and dispose.
   */
  private final TaskExecutor boundsExecutor = new TaskExecutor(
    "Update Bounds Task Executor");
  /**
   * Runs window-move work, including hiding popups on Windows, before the move itself is sent from
   * the event dispatch thread.
   */
  private final TaskExecutor screenBoundsExecutor = new TaskExecutor(
    "Update Bounds In Screen Task Executor");
  private final NativeKeyCodes keyCodes = new NativeKeyCodes();
  /**
   * Added to the ancestor Window, not to this component, because moving the whole window fires no
   * component event on the widget itself.
   */
  private final ComponentListener windowComponentListener =
    new ComponentMoveListener();
  private final HierarchyListener hierarchyListener = new HierarchyChangeListener();
  private final ComponentListener componentListener = new ComponentResizeListener();
  private final FocusListener focusListener = new FocusGainedListener();
  /**
   * Registered on the Toolkit, so it sees focus events of every component in the application;
   * dispose must remove it or the toolkit keeps referencing this widget.
   */
  private final AWTEventListener focusLostListener = new FocusLostListener();

  private final AWTEventListener windowDeactivationListener =
    new WindowDeactivationListener();
  private final MouseEventsProducer mouseEventsProducer = new MouseEventsProducer();
  private final ChannelListener channelListener = new ChannelMessageListener();

  private InputEventsHandler<KeyEvent> keyEventsHandler;
  private InputEventsHandler<MouseEvent> mouseEventsHandler;
  private InputEventsHandler<GestureEvent> gestureEventsHandler;
  /**
   * Remembered so that it can be resent every time the frame is attached in onShowingChanged.
   */
  private boolean dragAndDropEnabled;

  HeavyWeightWidget(IPC ipc, Channel channel) {
    super(ipc, channel);
    // Boolean.valueOf yields true only for "true" in any case, so any other property value
    // disables drag and drop; only the disabled state is sent here, and the stored value is sent
    // again on every attach.
    dragAndDropEnabled = Boolean.valueOf(System.getProperty(
      "jxbrowser.chromium.dnd.enabled", "true"));
    if (!dragAndDropEnabled) {
      getChannel().send(new SetDragDropEnabledMessage(
        MessageUIDGenerator.generate(), dragAndDropEnabled));
    }
    setFocusable(true);
    addHierarchyListener(hierarchyListener);
    addComponentListener(componentListener);
    addFocusListener(focusListener);
    Toolkit.getDefaultToolkit().addAWTEventListener(focusLostListener, AWTEvent.FOCUS_EVENT_MASK);
    if (Environment.isWindows()) {
      Toolkit.getDefaultToolkit().addAWTEventListener(windowDeactivationListener,
                                                      AWTEvent.WINDOW_FOCUS_EVENT_MASK);
    }
    getChannel().addChannelListener(channelListener);
  }

  @Override
  public void dispose() {
    removeHierarchyListener(hierarchyListener);
    removeComponentListener(componentListener);
    removeFocusListener(focusListener);
    if (Environment.isWindows()) {
      Toolkit.getDefaultToolkit().removeAWTEventListener(windowDeactivationListener);
    }
    Toolkit.getDefaultToolkit().removeAWTEventListener(focusLostListener);
    getChannel().removeChannelListener(channelListener);
    boundsExecutor.stop();
    screenBoundsExecutor.stop();
  }

  /**
   * Climbs parents until the next one is a Window and returns the container just below it, e.g.
   * the root pane of a frame; if there is no Window ancestor, the topmost container is returned.
   */
  private static Container findRootContainer(Container component) {
    Container result = component;
    Container parent;
    while ((parent = result.getParent()) != null) {
      if (parent instanceof Window) {
        break;
      }
      result = parent;
    }
    return result;
  }

  /**
   * Sends the frame its bounds relative to the root container. Example: widget at screen (110,130)
   * with root at (100,100) gives (10,30); on macOS after JRE 6, a root of height 600 and widget of
   * height 400 gives y = 600 - 400 - 30 = 170.
   */
  final void updateBounds() {
    // getLocationOnScreen throws when the component is not showing, so nothing is computed or sent
    // then.
    if (!isShowing()) {
      return;
    }
    Rectangle result = getBounds();
    Point location;
    Component component = this;
    if (component.isShowing()) {
      Point screenLocation = component.getLocationOnScreen();
      Container parent = component.getParent();
      if (parent != null) {
        Container rootContainer = findRootContainer(parent);
        Point rootScreenLocation = rootContainer.getLocationOnScreen();
        int x = screenLocation.x - rootScreenLocation.x;
        int y = screenLocation.y - rootScreenLocation.y;
        // On macOS the native frame's y axis starts at the bottom of the container
        if (Environment.isMac()) {
          if (Environment.isJRE6()) {
            y += rootContainer.getY();
          } else {
            y = rootContainer.getHeight() - component.getHeight() - y;
          }
        }
        location = new Point(x, y);
      } else {
        location = new Point();
      }
    } else {
      location = new Point();
    }
    result.setLocation(location);
    // If the channel is already closed, the computed bounds are dropped silently.
    if (!getChannel().isClosed()) {
      // Bounds are sent in device independent pixels on Windows
      if (Environment.isWindows()) {
        GetDeviceScaleFactorMessage message =
          new GetDeviceScaleFactorMessage(MessageUIDGenerator.generate());
        // post returns a reply, and its scale factor is used to turn pixels into device
        // independent pixels.
        double deviceScaleFactor =
          getChannel().post(message).getDeviceScaleFactor();
        // Clamping to at least 1 means bounds are never enlarged, and a zero factor can never
        // cause a division by zero.
        deviceScaleFactor = Math.max(1d, deviceScaleFactor);
        // Compound division on int fields truncates the double result, e.g. width 800 with factor
        // 1.5 becomes 533.
        result.x /= deviceScaleFactor;
        result.y /= deviceScaleFactor;
        result.width /= deviceScaleFactor;
        result.height /= deviceScaleFactor;
      }
      FrameSetBoundsMessage frameSetBoundsMessage =
        new FrameSetBoundsMessage(MessageUIDGenerator.generate(),
                                  result.x, result.y, result.width, result.height);
      getChannel().send(frameSetBoundsMessage);
    }
  }

  /**
   * A handle of 0 is what onShowingChanged sends to detach the frame.
   */
  private void sendFrameAttachMessage(long parentHandle) {
    Channel channel = getChannel();
    if (!channel.isClosed()) {
      channel.send(new FrameAttachMessage(MessageUIDGenerator.generate(), parentHandle));
    }
  }

  /**
   * When shown, the widget registers itself, attaches to its native parent window, and then
   * resends drag-and-drop, screen position and bounds so the attached frame gets current state.
   * When hidden, it detaches and leaves the registry, so peers stop unfocusing it.
   */
  private void onShowingChanged(boolean showing) {
    if (showing) {
      HeavyWeightWidgets.getInstance().add(this);
      long parentHandle = Native.getInstance().getWindowHandle(this);
      sendFrameAttachMessage(parentHandle);
      setDragAndDropEnabled(dragAndDropEnabled);
      sendFrameMoved();
      updateBounds();
    } else {
      sendFrameAttachMessage(0);
      HeavyWeightWidgets.getInstance().remove(this);
    }
  }

  private void setFrameFocused(boolean isFocused) {
    Channel channel = getChannel();
    if (!channel.isClosed()) {
      channel.send(new FrameFocusMessage(MessageUIDGenerator.generate(), isFocused));
    }
  }

  @Override
  public void addNotify() {
    // super.addNotify runs first so the peer exists and isShowing can report true before
    // attaching.
    super.addNotify();
    boundsExecutor.start();
    screenBoundsExecutor.start();
    onShowingChanged(isShowing());
    Window window = SwingUtilities.getWindowAncestor(this);
    if (window != null) {
      window.addComponentListener(windowComponentListener);
    }
  }

  @Override
  public void removeNotify() {
    // Executors stop before detaching, so no queued geometry task runs against a frame being
    // removed.
    boundsExecutor.stop();
    screenBoundsExecutor.stop();
    onShowingChanged(false);
    Window window = SwingUtilities.getWindowAncestor(this);
    if (window != null) {
      window.removeComponentListener(windowComponentListener);
    }
    super.removeNotify();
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
  public void setGestureEventsHandler(InputEventsHandler<GestureEvent> eventsHandler) {
    gestureEventsHandler = eventsHandler;
  }

  @Override
  public void setDragAndDropEnabled(boolean enable) {
    // The stored value is sent here and sent again on each attach.
    dragAndDropEnabled = enable;
    SetDragDropEnabledMessage message =
      new SetDragDropEnabledMessage(MessageUIDGenerator.generate(), enable);
    getChannel().send(message);
  }

  @Override
  public boolean isDragAndDropEnabled() {
    return dragAndDropEnabled;
  }

  /**
   * Converts a native key event into an AWT KeyEvent through NativeKeyCodes. The key char is the
   * first character of the text, or '\0' when the text is empty.
   */
  private KeyEvent createKeyEvent(
    Component target, int type, int keyCode, int mask, String keyText) {
    int id = keyCodes.toJavaEventType(type);
    int key = keyCodes.toJavaKeyCode(keyCode);
    int modifiers = keyCodes.toJavaModifiers(mask);
    char keyChar = keyText.isEmpty() ? '\0' : keyText.charAt(0);
    // The KeyEvent constructor rejects KEY_TYPED events whose key code is not VK_UNDEFINED, so
    // typed events drop the mapped code.
    key = id == KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : key;
    return new KeyEvent(target, id, System.currentTimeMillis(), modifiers, key,
                        keyChar);
  }

  /**
   * Sends the screen location and size; the showing check guards getLocationOnScreen, which throws
   * on a component that is not showing.
   */
  final void sendFrameMoved() {
    if (!isShowing()) {
      return;
    }
    Channel channel = getChannel();
    if (!channel.isClosed()) {
      Point location = getLocationOnScreen();
      channel.send(
        new FrameMovedMessage(MessageUIDGenerator.generate(), location.x, location.y,
                              getWidth(), getHeight()));
    }
  }

  /**
   * Handles messages from the native side. Handler calls run synchronously so their result can be
   * stored in the message with setHandled, while Swing focus changes and event dispatch are
   * deferred to the event dispatch thread.
   */
  private class ChannelMessageListener implements ChannelListener {

    public final void onMessageReceived(Message message) {
      MessageType type = message.getType();
      if (type == MessageType.OnFocused) {
        // On Windows, every other registered widget has its frame unfocused, so only this native
        // frame keeps focus.
        if (Environment.isWindows()) {
          List<HeavyWeightWidget> widgets =
            HeavyWeightWidgets.getInstance().getWidgets();
          for (HeavyWeightWidget widget : widgets) {
            if (!widget.equals(HeavyWeightWidget.this)) {
              widget.setFrameFocused(false);
            }
          }
        }
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            // The native frame now holds focus, so Swing drops its own focus owner.
            KeyboardFocusManager.getCurrentKeyboardFocusManager()
              .clearGlobalFocusOwner();
            Component windowOwner = HeavyWeightWidget.this;
            while (windowOwner != null && !(windowOwner instanceof Window)) {
              windowOwner = windowOwner.getParent();
            }
            // Make the widget the most recent focus owner of its window via the
            // non-public KeyboardFocusManager API
            KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            Class<?> clazz = kfm.getClass();
            // The private focus-owner methods are declared on KeyboardFocusManager itself, and
            // getDeclaredMethod does not find inherited methods, so the walk goes up from the
            // concrete manager class.
            while (!clazz.getName().equals(KeyboardFocusManager.class.getName())) {
              clazz = clazz.getSuperclass();
            }
            try {
              Method mostRecentFocusOwnerMethod =
                clazz.getDeclaredMethod("getMostRecentFocusOwner", Window.class);
              mostRecentFocusOwnerMethod.setAccessible(true);
              Object result = mostRecentFocusOwnerMethod.invoke(kfm, windowOwner);
              // The most recent focus owner is only rewritten when it is not already this widget.
              if (result == null || !result.equals(HeavyWeightWidget.this)) {
                Method setMostRecentFocusOwnerMethod =
                  clazz.getDeclaredMethod("setMostRecentFocusOwner", Component.class);
                setMostRecentFocusOwnerMethod.setAccessible(true);
                setMostRecentFocusOwnerMethod.invoke(kfm, HeavyWeightWidget.this);
              }
            } catch (Exception e) {
              // Any reflection failure is rethrown unchecked on the event dispatch thread.
              throw new RuntimeException(e);
            }
            // Closes any open Swing menu path.
            MenuSelectionManager.defaultManager().clearSelectedPath();
          }
        });
      } else if (type == MessageType.OnTakeFocus) {
        // Sent when the native frame gives focus back; isReverse selects the previous rather than
        // the next component in traversal order.
        final OnTakeFocusMessage takeFocusMessage = (OnTakeFocusMessage) message;
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            if (Environment.isLinux()) {
              // On Linux the ancestor window is first focused natively, before Swing focus
              // traversal moves.
              NativeLinux nativeLinux = (NativeLinux) Native.getInstance();
              nativeLinux.focusWindow(SwingUtilities.getWindowAncestor(HeavyWeightWidget.this));
            }
            if (takeFocusMessage.isReverse()) {
              KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .focusPreviousComponent(HeavyWeightWidget.this);
            } else {
              KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .focusNextComponent(HeavyWeightWidget.this);
            }
          }
        });
      } else if (type == MessageType.OnHandleKeyEvent) {
        OnHandleKeyEventMessage onHandleKeyEventMessage = (OnHandleKeyEventMessage) message;
        // With no handler the message is left unchanged; handler exceptions are logged, not
        // propagated, so one faulty handler cannot break message processing.
        if (keyEventsHandler != null) {
          try {
            KeyEvent event = createKeyEvent(HeavyWeightWidget.this,
                                            onHandleKeyEventMessage.getEventType(),
                                            onHandleKeyEventMessage.getNativeKeyCode(),
                                            onHandleKeyEventMessage.getModifiers(),
                                            onHandleKeyEventMessage.getText());
            onHandleKeyEventMessage.setHandled(keyEventsHandler.handle(event));
          } catch (Exception e) {
            logger.log(
              Level.SEVERE, "The KeyEventsHandler.handle() method has thrown exception: ", e);
          }
        }
      } else if (type == MessageType.OnHandleMouseEvent) {
        final OnHandleMouseEventMessage onHandleMouseEventMessage =
          (OnHandleMouseEventMessage) message;
        // The producer builds AWT events with the parent container as source and may return an
        // empty list, in which case the handler is not called.
        List<MouseEvent> events = mouseEventsProducer.produce(
          getParent(),
          onHandleMouseEventMessage.getEventType(),
          onHandleMouseEventMessage.getX(),
          onHandleMouseEventMessage.getY(),
          onHandleMouseEventMessage.getButton(),
          onHandleMouseEventMessage.getClickCount());
        // Only the first produced event reaches the handler, and its answer becomes the handled
        // flag.
        if (!events.isEmpty() && mouseEventsHandler != null) {
          try {
            onHandleMouseEventMessage.setHandled(
              mouseEventsHandler.handle(events.get(0)));
          } catch (Exception e) {
            logger.log(
              Level.SEVERE, "The MouseEventsHandler.handle() method has thrown exception: ", e);
          }
        }
        // Every produced event is redispatched to the parent on the event dispatch thread, whether
        // the handler handled it or not.
        for (final MouseEvent mouseEvent : events) {
          SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
              getParent().dispatchEvent(mouseEvent);
            }
          });
        }
      } else if (type == MessageType.OnHandleGestureEvent) {
        OnHandleGestureEventMessage onHandleGestureEventMessage =
          (OnHandleGestureEventMessage) message;
        if (gestureEventsHandler != null) {
          try {
            int x = onHandleGestureEventMessage.getX();
            int y = onHandleGestureEventMessage.getY();
            int globalX = onHandleGestureEventMessage.getGlobalX();
            int globalY = onHandleGestureEventMessage.getGlobalY();
            // The message carries enum ordinals; an index out of range throws inside the try and
            // is logged like a handler failure.
            GestureType gestureType =
              GestureType.values()[onHandleGestureEventMessage.getGestureType()];
            GestureDevice sourceDevice =
              GestureDevice.values()[onHandleGestureEventMessage.getSourceDevice()];
            NativeModifiers modifiers =
              new NativeModifiers(onHandleGestureEventMessage.getModifiers());
            GestureEvent event =
              new GestureEvent(x, y, globalX, globalY, gestureType, sourceDevice,
                               modifiers.isAltDown(), modifiers.isAltGraphDown(),
                               modifiers.isShiftDown(), modifiers.isControlDown(),
                               modifiers.isMetaDown());
            onHandleGestureEventMessage.setHandled(gestureEventsHandler.handle(event));
          } catch (Exception e) {
            logger.log(Level.SEVERE, "The GestureEventsHandler.handle() method has thrown exception: ", e);
          }
        }
      } else if (type == MessageType.OnKeyEvent) {
        // Unlike OnHandleKeyEvent, no handler is consulted: the event targets the parent and is
        // simply dispatched to it on the event dispatch thread.
        OnKeyEventMessage onKeyEventMessage = (OnKeyEventMessage) message;
        final KeyEvent event = createKeyEvent(getParent(),
                                              onKeyEventMessage.getEventType(),
                                              onKeyEventMessage.getNativeKeyCode(),
                                              onKeyEventMessage.getModifiers(),
                                              onKeyEventMessage.getText());
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            getParent().dispatchEvent(event);
          }
        });
      }
    }
  }

  /**
   * Registered only on Windows; when this widget's own window loses focus, the native frame is
   * told it is unfocused.
   */
  private class WindowDeactivationListener implements AWTEventListener {

    public final void eventDispatched(AWTEvent e) {
      boolean isFocusLost = e.getID() == WindowEvent.WINDOW_LOST_FOCUS;
      Object source = e.getSource();
      if (source instanceof Window && isFocusLost &&
          ((Window) source).equals(SwingUtilities.getWindowAncestor(HeavyWeightWidget.this))) {
        setFrameFocused(false);
      }
    }
  }

  private class FocusGainedListener extends FocusAdapter {

    @Override
    public final void focusGained(FocusEvent e) {
      setFrameFocused(true);
    }
  }

  /**
   * Unfocuses the native frame when any other component gains focus.
   */
  private class FocusLostListener implements AWTEventListener {

    public final void eventDispatched(AWTEvent event) {
      boolean focusGained = event.getID() == FocusEvent.FOCUS_GAINED;
      // Excludes the widget's own focus gain, which FocusGainedListener turns into a focus message
      // instead.
      boolean notHeavyWeightWidget = !HeavyWeightWidget.this.equals(event.getSource());
      if (focusGained && notHeavyWeightWidget) {
        setFrameFocused(false);
      }
    }
  }

  private class ComponentMoveListener extends ComponentAdapter {

    public final void componentMoved(final ComponentEvent e) {
      // On macOS the move is sent at once on the calling thread, without the executor or popup
      // hiding.
      if (Environment.isMac()) {
        sendFrameMoved();
        return;
      }
      // The executor task hides popups on Windows through the render channel, then posts back to
      // the event dispatch thread because sendFrameMoved reads Swing geometry.
      screenBoundsExecutor.invoke(new Runnable() {
        public final void run() {
          if (Environment.isWindows()) {
            if (isShowing()) {
              Channel channel = getChannel();
              if (!channel.isClosed()) {
                Channel renderChannel = getIPC().findRenderChannel(channel);
                if (renderChannel != null && !renderChannel.isClosed()) {
                  HidePopupsMessage message = new HidePopupsMessage(MessageUIDGenerator.generate());
                  renderChannel.send(message);
                }
              }
            }
          }
          SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
              sendFrameMoved();
            }
          });
        }
      });
    }
  }

  private class ComponentResizeListener extends ComponentAdapter {

    public final void componentResized(ComponentEvent e) {
      // Hops through the executor and then back to the event dispatch thread; the screen position
      // is sent before the relative bounds.
      boundsExecutor.invoke(new Runnable() {
        public final void run() {
          SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
              sendFrameMoved();
              updateBounds();
            }
          });
        }

      });
    }
  }

  private class HierarchyChangeListener implements HierarchyListener {

    public final void hierarchyChanged(HierarchyEvent e) {
      // The flags are compared with ==, so only events whose flags are exactly SHOWING_CHANGED are
      // handled; events with other bits set as well are ignored here.
      if (e.getChangeFlags() == HierarchyEvent.SHOWING_CHANGED) {
        onShowingChanged(isShowing());
      }
    }

  }
}

package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.internal.BrowserTransferable;
import com.teamdev.jxbrowser.chromium.internal.DragAndDropData;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;

/**
 * Various information about DnD
 */
public class DragAndDropSupport {
  /**
   * Drop target listener used to receive data DnD to the browser component
   */
  private final DropTargetListener dropListener;
  /**
   * Drag source listener used to notify the DnD source about the DnD operation
   * results
   */
  private final DragSourceListener dragSourceListener;
  /**
   * Gesture listener which handles drag initiation
   */
  private final DragGestureListener dragGestureListener;
  /**
   * Flag that used to enable/disable drag and drop
   */
  private boolean dragAndDropEnabled =
      Boolean.valueOf(System.getProperty("jxbrowser.chromium.dnd.enabled", "true"));
  /**
   * Flag that used for the drop, if the gesture listener set this flag when the drag gesture
   * initiate.
   */
  private boolean dragStarted;

  /**
   * Current DnD data
   */
  private DragAndDropData data;
  /**
   * Flag that used to remember that the drag gesture recognized.
   */
  private boolean dragGestureRecognized;
  /**
   * Drop target which used to receive data DnD to the browser component
   */
  private DropTarget dropTarget;

  /**
   * This DragGestureRecognizer object is constructed by the
   * DragSource.createDefaultDragGestureRecognizer factory method.
   */
  private DragGestureRecognizer dragGestureRecognizer;

  /**
   * Creates a new DragAndDropSupport instance
   *
   * @param dropListener       drop target listener to get data to the browser component
   * @param dragSourceListener drag source listener used to notify the DnD source about the DnD
   *                           operation results
   */
  public DragAndDropSupport(DropTargetListener dropListener,
                            DragSourceListener dragSourceListener) {

    this.dropListener = dropListener;
    this.dragSourceListener = dragSourceListener;
    // Holds one handler instance, so unregister can remove the same listener that register added.
    dragGestureListener = new DragGestureHandler();
  }

  /**
   * Registers a drop target and a drag gesture recognizer for the given component, unless
   * the environment is headless or drag and drop is disabled.
   */
  public void registerDragGestureHandler(Component component) {
    // Headless environments have no drag and drop support, so nothing is registered and the fields
    // stay null.
    if (!GraphicsEnvironment.isHeadless() && isDragAndDropEnabled()) {
      DragSource dragSource = new DragSource();
      // The drop target is created for the component here, and unregister later detaches it.
      dropTarget = new DropTarget(component, dropListener);
      dragGestureRecognizer =
          dragSource.createDefaultDragGestureRecognizer(component, DnDConstants.ACTION_COPY,
              dragGestureListener);
    }
  }

  public void unregisterDragGestureHandler() {
    if (dragGestureRecognizer != null) {
      dragGestureRecognizer.removeDragGestureListener(dragGestureListener);
      // Cleared so that a second unregister does nothing for the recognizer; the drop target is
      // not cleared but is detached from its component.
      dragGestureRecognizer = null;
    }
    if (dropTarget != null) {
      dropTarget.removeDropTargetListener(dropListener);
      dropTarget.setComponent(null);
    }
  }

  public void setData(DragAndDropData data) {
    this.data = data;
  }

  public DragAndDropData getData() {
    return data;
  }

  public void setDragStarted(boolean dragStarted) {
    this.dragStarted = dragStarted;
  }

  public boolean isDragStarted() {
    return dragStarted;
  }

  /**
   * Set the flag that can enable/disable drag'n'drop for the mouse drag gesture.
   *
   * @param dragAndDropEnabled is drag and drop enabled
   */
  public void setDragAndDropEnabled(boolean dragAndDropEnabled) {
    // Changes take effect for the next gesture; after registration they do not add or remove the
    // listeners.
    this.dragAndDropEnabled = dragAndDropEnabled;
  }

  public boolean isDragAndDropEnabled() {
    return dragAndDropEnabled;
  }

  public boolean isDragGestureRecognized() {
    return dragGestureRecognized;
  }

  public void setDragGestureRecognized(boolean value) {
    dragGestureRecognized = value;
  }

  /**
   * This class should be used to determine when the user tries to perform the "drag and drop"
   * action, such as pressing and dragging the mouse button. If drag gesture is recognized,
   * transferable and flag that we are in drag state must be set.
   */
  final class DragGestureHandler implements DragGestureListener {
    public void dragGestureRecognized(DragGestureEvent event) {
      // Before asking for transfer Gesture,  need to check, if DND action has been started.
      // If it was started and initial data was set on the transferable, then we can start
      // the drag-n-drop operation
      if (dragAndDropEnabled && dragStarted &&
          data != null) {
        // The transferable wraps the current data, so data must be set before the gesture fires.
        BrowserTransferable transferable = new BrowserTransferable(data);
        DragSource dragSource = event.getDragSource();
        dragSource.startDrag(event, DragSource.DefaultCopyDrop, transferable,
            dragSourceListener);
        // Set only after startDrag returns without error, and never reset here; callers must clear
        // it themselves.
        setDragGestureRecognized(true);
      }
    }
  }
}

/*
 * Bridges JavaFX drag and drop to the browser engine over an IPC Channel. When a page starts a
 * drag, the channel listener stores the drag data from OnStartDragging and raises dragInProgress;
 * handleMouseDragEvent then lets JavaFX detect the drag and copies that data onto the system
 * Dragboard. DragEventHandler turns JavaFX drag events on the view into enter, over, leave and
 * drop DragTargetMessages and a closing DragEndedMessage, scaling coordinates on Windows by the
 * MemoryImage's device scale factor. dragData and dragInProgress are written by the channel
 * listener and read by the event handlers. The enabled flag gates all paths, and while it is false
 * a drag started by the page is ended at once.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.teamdev.jxbrowser.chromium.internal.DragAndDropData;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DragEndedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DragTargetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnStartDraggingMessage;

import java.util.HashMap;
import java.util.Map;

import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

public class DragAndDropSupport {
    /**
     * Read by the channel listener, the mouse handler and the drag handler; changing it affects
     * only later messages and events.
     */
    private boolean dragAndDropEnabled;
    private volatile boolean dragInProgress;
    private final Channel channel;
    private final MemoryImage memoryImage;
    private volatile DragAndDropData dragData;
    private final DragEventHandler dragListener;
    /**
     * Carries the page's custom drag data through the system Dragboard, so a drop into a browser
     * view can read it back in DRAG_ENTERED.
     */
    private final static DataFormat customDataFormat =
            new DataFormat("jxbrowser/chromium-custom");

    public DragAndDropSupport(Channel channel, MemoryImage memoryImage) {
        this.channel = channel;
        this.memoryImage = memoryImage;
        // Drag and drop is enabled unless the system property disables it
        this.dragAndDropEnabled = Boolean.valueOf(System.getProperty("jxbrowser.chromium.dnd.enabled", "true"));
        this.dragListener = new DragEventHandler();

        // Listen for OnStartDragging messages from the channel
        this.channel.addChannelListener(new ChannelListener() {
            @Override
            public void onMessageReceived(Message message) {
                final MessageType type = message.getType();
                if (type == MessageType.OnStartDragging) {
                    final OnStartDraggingMessage request =
                            (OnStartDraggingMessage) message;
                    if (!isDragAndDropEnabled()) {
                        // The DragEndedMessage carries only a UID, so the engine gets an end for a
                        // drag that never starts.
                        channel.send(new DragEndedMessage(
                                MessageUIDGenerator.generate()));
                        return;
                    } else {
                        // The URL title and HTML base URL kept here go back to the engine in drag
                        // messages only; the Dragboard receives just the URL, text, HTML and
                        // custom data.
                        dragData = new DragAndDropData(
                                request.getURL(),
                                request.getURLTitle(),
                                request.getText(),
                                request.getHTML(),
                                request.getCustomData(),
                                request.getHTMLBaseURL()
                        );
                    }
                    // Runs on the channel's thread while the flags are read on the FX thread; the
                    // fields are volatile, so the FX thread sees the data set above with the flag.
                    dragInProgress = true;
                }
            }
        });
    }

    public EventHandler<DragEvent> getDragListener() {
        return dragListener;
    }

    public boolean isDragAndDropEnabled() {
        return dragAndDropEnabled;
    }

    public void setDragAndDropEnabled(boolean dragAndDropEnabled) {
        this.dragAndDropEnabled = dragAndDropEnabled;
    }

    /**
     * Returns true only when this call started a JavaFX drag on DRAG_DETECTED; all other events
     * return false.
     */
    public boolean handleMouseDragEvent(MouseEvent event) {
        if (!isDragAndDropEnabled()) {
            return false;
        }
        // Drag detection is allowed only while a drag started by the page is in progress
        if (event.getEventType().equals(MouseEvent.MOUSE_DRAGGED)) {
            // While no page drag is pending, setDragDetect(false) stops JavaFX from raising
            // DRAG_DETECTED for this gesture, so the branch below runs only after OnStartDragging.
            event.setDragDetect(dragInProgress);
        }
        if (dragInProgress && event.getEventType()
                .equals(MouseEvent.DRAG_DETECTED)) {
            final Node source = (Node) event.getSource();
            final Dragboard dragboard = source
                    .startDragAndDrop(TransferMode.COPY);
            final Map<DataFormat, Object> content =
                    new HashMap<DataFormat, Object>();
            content.put(DataFormat.URL, dragData.getURL());
            content.put(DataFormat.PLAIN_TEXT, dragData.getText());
            content.put(DataFormat.HTML, dragData.getHTML());
            content.put(customDataFormat, dragData.getCustomData());
            dragboard.setContent(content);
            return true;
        }
        return false;
    }

    /**
     * Keeps per-drag state for the view: entered is true between DRAG_ENTERED and DRAG_EXITED.
     * dropped is true once a drop has been sent, which stops later DRAG_OVER forwarding and a
     * second finishDrop from DRAG_DONE.
     */
    final class DragEventHandler implements EventHandler<DragEvent> {
        private boolean dropped;
        private boolean entered;

        /**
         * Sends DragTargetDrop only if the pointer had entered the view. It then always sends
         * DragEndedMessage, so the engine's drag is also closed when the drop lands outside the
         * view.
         */
        private void finishDrop(Point2D screenPoint, Point2D dropPoint,
                                boolean entered, DragAndDropData data) {
            int clientX = (int) dropPoint.getX();
            int clientY = (int) dropPoint.getY();
            int screenX = (int) screenPoint.getX();
            int screenY = (int) screenPoint.getY();
            if (Environment.isWindows()) {
                // On Windows, divide the coordinates by the device scale factor.
                double scale = memoryImage.getDeviceScaleFactor();
                // Zero stays zero; other values are divided and truncated, e.g. with scale 1.5 a
                // client x of 300 becomes 200 and a client x of 1 becomes 0.
                clientX = clientX != 0 ? (int) (clientX / scale) : 0;
                clientY = clientY != 0 ? (int) (clientY / scale) : 0;
                screenX = screenX != 0 ? (int) (screenX / scale) : 0;
                screenY = screenY != 0 ? (int) (screenY / scale) : 0;
            }
            DragTargetMessage.WebDragOperation webDragOperation =
                    DragTargetMessage.WebDragOperation.WebDragOperationEvery;
            if (entered) {
                channel.send(new DragTargetMessage(
                        MessageUIDGenerator.generate(),
                        DragTargetMessage.Flag.DragTargetDrop,
                        clientX, clientY, screenX, screenY, webDragOperation, 0,
                        data.getURL(), data.getURLTitle(), data.getText(),
                        data.getHTML(), data.getCustomData(),
                        data.getHTMLBaseURL()));
            }
            // The operation is sent as the ordinal of WebDragOperationEvery rather than as the
            // enum.
            channel.send(new DragEndedMessage(
                    MessageUIDGenerator.generate(), // message UID
                    clientX, // client_x
                    clientY, // client_y
                    screenX, // screen_x
                    screenY, // screen_y
                    webDragOperation.ordinal() // operation
            ));
        }

        private static Point2D getScreenPoint(DragEvent event) {
            return new Point2D(event.getScreenX(), event.getScreenY());
        }

        /**
         * getX and getY are relative to the node that receives the event, so these become the
         * page's client coordinates.
         */
        private static Point2D getLocalPoint(DragEvent event) {
            return new Point2D(event.getX(), event.getY());
        }

        @Override
        public void handle(DragEvent dragEvent) {
            // While disabled, drag events are not consumed and go on to other handlers.
            if (isDragAndDropEnabled()) {
                if (dragEvent.getEventType().equals(DragEvent.DRAG_ENTERED)) {
                    final Dragboard dragboard = dragEvent.getDragboard();
                    // Empty strings stand in for formats the Dragboard lacks, so DragAndDropData
                    // never gets null for them.
                    String url = "";
                    String html = "";
                    String text = "";
                    String customData = "";
                    if (dragboard.hasUrl()) {
                        url = dragboard.getUrl();
                    }
                    if (dragboard.hasString()) {
                        text = dragboard.getString();
                    }
                    if (dragboard.hasHtml()) {
                        html = dragboard.getHtml();
                    }
                    if (dragboard.hasContent(customDataFormat)) {
                        // The content is cast to String, matching the String that
                        // handleMouseDragEvent stores under this format for page drags.
                        customData = (String) dragboard.getContent(customDataFormat);
                    }

                    // Replaces dragData even for a drag started by this same page, so the URL
                    // title and HTML base URL become empty from here on.
                    dragData = new DragAndDropData(
                            url, "", text, html, customData, "");
                    final Point2D screenPoint = getScreenPoint(dragEvent);
                    final Point2D dropPoint = getLocalPoint(dragEvent);
                    int clientX = (int) dropPoint.getX();
                    int clientY = (int) dropPoint.getY();
                    int screenX = (int) screenPoint.getX();
                    int screenY = (int) screenPoint.getY();
                    if (Environment.isWindows()) {
                        // On Windows, divide the coordinates by the device scale factor.
                        double scale = memoryImage.getDeviceScaleFactor();
                        // Unlike the other branches there is no zero check, but 0 divided by the
                        // scale is still 0.
                        clientX = (int) (clientX / scale);
                        clientY = (int) (clientY / scale);
                        screenX = (int) (screenX / scale);
                        screenY = (int) (screenY / scale);
                    }
                    channel.send(new DragTargetMessage(
                            MessageUIDGenerator.generate(),
                            DragTargetMessage.Flag.DragTargetDragEnter,
                            clientX, // client_x
                            clientY, // client_y
                            screenX, // screen_x
                            screenY, // screen_y
                            DragTargetMessage.WebDragOperation.WebDragOperationEvery,
                            0, // modifiers
                            dragData.getURL(), // url
                            dragData.getURLTitle(), // url title
                            dragData.getText(), // text
                            dragData.getHTML(), // html
                            dragData.getCustomData(), // custom_data
                            dragData.getHTMLBaseURL() // html base url
                    ));
                    entered = true;
                    // Clearing dropped after a new entry lets DRAG_OVER be forwarded again after
                    // an earlier drop.
                    dropped = false;
                } else if (dragEvent.getEventType().equals(DragEvent.DRAG_OVER)
                        && !dropped) {
                    // Accept the event's own transfer mode
                    dragEvent.acceptTransferModes(
                            dragEvent.getTransferMode());
                    final Point2D screenPoint = getScreenPoint(dragEvent);
                    final Point2D dropPoint = getLocalPoint(dragEvent);
                    // DRAG_OVER events that arrive before DRAG_ENTERED are accepted but not
                    // forwarded to the engine.
                    if (entered) {
                        int clientX = (int) dropPoint.getX();
                        int clientY = (int) dropPoint.getY();
                        int screenX = (int) screenPoint.getX();
                        int screenY = (int) screenPoint.getY();
                        if (Environment.isWindows()) {
                            // On Windows, divide the coordinates by the device scale factor.
                            double scale = memoryImage.getDeviceScaleFactor();
                            clientX = clientX != 0 ? (int) (clientX / scale) : 0;
                            clientY = clientY != 0 ? (int) (clientY / scale) : 0;
                            screenX = screenX != 0 ? (int) (screenX / scale) : 0;
                            screenY = screenY != 0 ? (int) (screenY / scale) : 0;
                        }

                        channel.send(new DragTargetMessage(
                                MessageUIDGenerator.generate(),
                                DragTargetMessage.Flag.DragTargetDragOver,
                                clientX,
                                clientY,
                                screenX,
                                screenY,
                                DragTargetMessage.WebDragOperation.WebDragOperationEvery,
                                0,
                                dragData.getURL(),
                                dragData.getURLTitle(),
                                dragData.getText(),
                                dragData.getHTML(),
                                dragData.getCustomData(),
                                dragData.getHTMLBaseURL()));
                    }
                } else if (dragEvent.getEventType().equals(DragEvent.DRAG_EXITED)) {
                    if (!dropped && entered) {
                        // A leave carries zero coordinates and WebDragOperationNone, since the
                        // pointer is no longer over the page.
                        channel.send(new DragTargetMessage(
                                MessageUIDGenerator.generate(),
                                DragTargetMessage.Flag.DragTargetDragLeave,
                                0,
                                0,
                                0,
                                0,
                                DragTargetMessage.WebDragOperation.WebDragOperationNone,
                                0,
                                dragData.getURL(),
                                dragData.getURLTitle(),
                                dragData.getText(),
                                dragData.getHTML(),
                                dragData.getCustomData(),
                                dragData.getHTMLBaseURL()));
                    }
                    // Cleared even after a drop, so later DRAG_OVER events are not forwarded until
                    // the next DRAG_ENTERED.
                    entered = false;
                } else if (dragEvent.getEventType().equals(DragEvent.DRAG_DONE)) {
                    // DRAG_DONE reaches the drag source. If this view never saw a drop, the drag
                    // is still closed here: for a page drag dropped into another application,
                    // DRAG_EXITED has already cleared entered, so only DragEndedMessage is sent.
                    if (!dropped) {
                        finishDrop(getScreenPoint(dragEvent),
                                getLocalPoint(dragEvent),
                                entered,
                                dragData);
                        dropped = true;
                    }
                    // Clearing the flag makes handleMouseDragEvent stop enabling drag detection
                    // until the next OnStartDragging.
                    dragInProgress = false;
                } else if (dragEvent.getEventType().equals(DragEvent.DRAG_DROPPED)) {
                    // DRAG_DROPPED is not checked against dropped, but setting dropped here keeps
                    // a following DRAG_DONE on the same view from sending the drop twice.
                    finishDrop(getScreenPoint(dragEvent),
                            getLocalPoint(dragEvent),
                            entered,
                            dragData);
                    dropped = true;
                }
                // Every drag event handled while enabled is consumed, so parent nodes do not also
                // process it.
                dragEvent.consume();
            }
        }
    }
}

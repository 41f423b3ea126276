/*
 * Lets the user pick one item from a list in a modal dialog with OK and Cancel buttons. The items
 * array is shown in a single-selection list view placed under the message, with the first item
 * preselected. show builds and runs the dialog on the JavaFX thread while the caller waits on a
 * latch. It then returns the status and passes the selected item out through selectedRef.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal.dialogs;

import com.teamdev.jxbrowser.chromium.CloseStatus;
import com.teamdev.jxbrowser.chromium.javafx.internal.FXUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.stage.Window;

public final class SelectDialog<T> extends Dialog {

  private ListView<T> listView;
  private final T[] items;

  private SelectDialog(Window window, String title, String message,
                       String okLabel, String cancelLabel,
                       T[] items) {
    super(window, title, message);
    this.items = items;

    final SelectDialog dialog = this;
    ObservableList<T> listItems = FXCollections.observableArrayList(this.items);
    listView = new ListView<>(listItems);
    listView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    // Because index 0 is preselected, OK yields the first item even if the user never clicks the
    // list; with an empty array nothing is selected and the result is null.
    listView.getSelectionModel().select(0);
    getContentBox().getChildren().add(listView);

    getButtonBox().setAlignment(Pos.CENTER);
    Button okButton = new Button(okLabel);
    okButton.setMinWidth(75);
    okButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // Status is set before close because closing ends showAndWait in show, which reads it
        // next.
        dialog.setStatus(CloseStatus.OK);
        dialog.getStage().close();
      }
    });
    Button cancelButton = new Button(cancelLabel);
    cancelButton.setMinWidth(75);
    cancelButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        dialog.setStatus(CloseStatus.CANCEL);
        dialog.getStage().close();
      }
    });

    getButtonBox().getChildren().addAll(okButton, cancelButton);
  }

  public static <T> CloseStatus show(final Node node, final String title,
                                     final String message,
                                     final T[] items,
                                     final AtomicReference<Object> selectedRef) {
    final AtomicReference<CloseStatus> statusRef = new AtomicReference<>();
    final CountDownLatch latch = new CountDownLatch(1);
    Platform.runLater(new Runnable() {
      public void run() {
        Window window = FXUtil.getWindowForNode(node);
        SelectDialog<T> dialog =
                new SelectDialog<>(window, title, message, "OK", "Cancel", items);
        dialog.showInternal();
        statusRef.set(dialog.getStatus());
        // The selection is stored whatever the status, so after Cancel selectedRef still holds the
        // highlighted item; callers must check the returned status first.
        selectedRef.set(dialog.listView.getSelectionModel().getSelectedItem());
        latch.countDown();
      }
    });

    try {
      latch.await();
    } catch (InterruptedException ignored) {
      // The interrupt flag is restored and the wait ends early, so the status may be null and
      // selectedRef may not have been set.
      Thread.currentThread().interrupt();
    }
    return statusRef.get();
  }
}

/*
 * Shows a modal choice between two buttons whose captions the caller can set, and returns the one
 * that closed it. The static show builds and runs the dialog on the JavaFX thread while the
 * calling thread waits on a latch. The resulting status comes back through an atomic reference.
 * Each button handler records OK or CANCEL in the shared Dialog state and then closes the stage,
 * which ends showAndWait.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal.dialogs;

import com.teamdev.jxbrowser.chromium.CloseStatus;
import com.teamdev.jxbrowser.chromium.javafx.internal.FXUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.stage.Window;

public final class ConfirmDialog extends Dialog {

  private ConfirmDialog(Window window, String title, String message,
                        String okLabel, String cancelLabel) {
    super(window, title, message);
    final ConfirmDialog dialog = this;
    getButtonBox().setAlignment(Pos.CENTER);

    Button okButton = new Button(okLabel);
    okButton.setMinWidth(75);
    okButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // The status is set before close because closing lets showInternal return, and the status
        // is read right after.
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

  /**
   * Uses the captions OK and Cancel.
   */
  public static CloseStatus show(final Node node,
                                 final String title, final String message) {
    return show(node, title, message, "OK", "Cancel");
  }

  public static CloseStatus show(final Node node, final String title,
                                 final String message,
                                 final String okLabel, final String cancelLabel) {
    final AtomicReference<CloseStatus> statusRef = new AtomicReference<>();

    final CountDownLatch latch = new CountDownLatch(1);
    // The stage must be built and shown on the FX thread. If show were called on that thread, the
    // await below would block the very thread that has to run this task.
    Platform.runLater(new Runnable() {
      public void run() {
        Window window = FXUtil.getWindowForNode(node);
        ConfirmDialog confirmDialog = new ConfirmDialog(
                window, title, message, okLabel, cancelLabel);
        confirmDialog.showInternal();
        statusRef.set(confirmDialog.getStatus());
        latch.countDown();
      }
    });

    try {
      latch.await();
    } catch (InterruptedException ignored) {
      // Restores the interrupt flag and stops waiting, so the returned status may still be null.
      Thread.currentThread().interrupt();
    }
    return statusRef.get();
  }
}

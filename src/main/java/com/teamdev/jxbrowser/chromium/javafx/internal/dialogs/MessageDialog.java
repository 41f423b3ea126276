/*
 * Shows a modal message with a single OK button and blocks the calling thread until the dialog is
 * closed. show queues building and displaying the dialog on the JavaFX thread and waits on a
 * latch. It returns the status handed back through an atomic reference.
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

public final class MessageDialog extends Dialog {

  private MessageDialog(Window window, String title, String message) {
    super(window, title, message);
    final MessageDialog dialog = this;
    final Button okButton = new Button("OK");
    getButtonBox().setAlignment(Pos.CENTER);
    okButton.setPrefWidth(75);
    okButton.setOnAction(new EventHandler<ActionEvent>() {
      public void handle(ActionEvent event) {
        // Only this button sets OK; closing from the title bar leaves the default CANCEL.
        dialog.setStatus(CloseStatus.OK);
        dialog.getStage().close();
      }
    });
    getButtonBox().getChildren().add(okButton);
  }

  public static CloseStatus show(final Node node, final String title,
                                 final String message) {
    final AtomicReference<CloseStatus> statusRef = new AtomicReference<>();

    final CountDownLatch latch = new CountDownLatch(1);
    Platform.runLater(new Runnable() {
      public void run() {
        Window window = FXUtil.getWindowForNode(node);
        MessageDialog alertDialog = new MessageDialog(window, title, message);
        alertDialog.showInternal();
        statusRef.set(alertDialog.getStatus());
        latch.countDown();
      }
    });
    try {
      // An interrupt ends the wait early and restores the flag, so the returned status may be null
      // if the dialog has not finished.
      latch.await();
    } catch (InterruptedException ignored) {
      Thread.currentThread().interrupt();
    }
    return statusRef.get();
  }
}

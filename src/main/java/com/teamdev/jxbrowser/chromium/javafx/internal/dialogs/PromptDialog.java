/*
 * Asks the user for a line of text in a modal dialog with OK and Cancel. The text field sits under
 * the message in the shared content box. show runs the dialog on the JavaFX thread and blocks the
 * caller on a latch. It passes back both the status and the edited text through atomic references.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal.dialogs;

import com.teamdev.jxbrowser.chromium.CloseStatus;
import com.teamdev.jxbrowser.chromium.javafx.internal.FXUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Window;

public final class PromptDialog extends Dialog {
  /**
   * This field is assigned only after the Dialog constructor returns, so it is still null while
   * the base layout is being built.
   */
  private TextField textField;

  private PromptDialog(Window window, String title, String message) {
    super(window, title, message);
    final PromptDialog dialog = this;
    textField = new TextField();
    getContentBox().getChildren().add(textField);

    final Button okButton = new Button("OK");
    okButton.setMinWidth(75);

    okButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // Status is recorded before close so it is already in place when showAndWait returns.
        dialog.setStatus(CloseStatus.OK);
        dialog.getStage().close();
      }
    });

    Button cancelButton = new Button("Cancel");
    cancelButton.setMinWidth(75);
    cancelButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        dialog.setStatus(CloseStatus.CANCEL);
        dialog.getStage().close();
      }
    });

    dialog.getButtonBox().getChildren().addAll(okButton, cancelButton);
  }

  /**
   * The field starts with textRef's text (the page's default); textRef receives the field text
   * whatever the status is, including after Cancel. The caller must check the return value before
   * using it. Do not call this from the FX thread.
   */
  public static CloseStatus show(final Node node, final String title,
                                 final String message,
                                 final AtomicReference<String> textRef) {
    final AtomicReference<CloseStatus> statusRef = new AtomicReference<>();

    final CountDownLatch latch = new CountDownLatch(1);
    Platform.runLater(new Runnable() {
      public void run() {
        Window window = FXUtil.getWindowForNode(node);
        PromptDialog promptDialog = new PromptDialog(window, title, message);
        // The field is filled before showing, since showAndWait does not return until the dialog
        // closes.
        promptDialog.textField.setText(textRef.get());
        promptDialog.showInternal();
        statusRef.set(promptDialog.getStatus());
        // This is read after the stage has closed; the field keeps its contents, so it captures
        // the text as it stood when the dialog ended.
        textRef.set(promptDialog.textField.getText());
        latch.countDown();
      }
    });

    try {
      latch.await();
    } catch (InterruptedException ignored) {
      // If interrupted, the caller gets whatever the status reference holds, which is null unless
      // the dialog already finished.
      Thread.currentThread().interrupt();
    }
    return statusRef.get();
  }
}

/*
 * Base for the modal dialogs. It builds a utility stage whose one-column grid holds a content box
 * above a fixed button row, and it keeps the close status that subclass buttons set. The message
 * label is the content box's first child. Subclasses add their controls and buttons in their
 * constructors, then call showInternal on the FX thread and read getStatus once it returns.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal.dialogs;

import com.teamdev.jxbrowser.chromium.CloseStatus;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public abstract class Dialog {
  private final String title;
  private final String message;
  private final Window owner;
  private Stage stage;
  private VBox contentBox;
  private HBox buttonBox;
  private CloseStatus status;

  protected Dialog(Window owner, String title, String message) {
    this.owner = owner;
    this.title = title;
    this.message = message;
    // CANCEL is the default, so closing the stage from its title bar reports CANCEL, because only
    // the buttons change the status.
    this.status = CloseStatus.CANCEL;
    // This runs before any subclass constructor body, so the content and button boxes already
    // exist when subclasses add to them.
    initDialog();
  }

  private void initDialog() {
    stage = new Stage(StageStyle.UTILITY);
    stage.initOwner(owner);
    stage.setWidth(400);
    stage.setResizable(false);
    // With no owner, the dialog blocks every application window; with an owner, it blocks only
    // that window.
    stage.initModality(owner == null ? Modality.APPLICATION_MODAL
                                     : Modality.WINDOW_MODAL);
    stage.setTitle(title);

    GridPane gridPane = new GridPane();
    contentBox = new VBox(5);
    contentBox.setMinHeight(40);

    Label messageLabel = new Label();
    messageLabel.setWrapText(true);
    messageLabel.setTextAlignment(TextAlignment.LEFT);
    messageLabel.setText(message);

    contentBox.setAlignment(Pos.CENTER_LEFT);
    contentBox.getChildren().add(messageLabel);

    buttonBox = new HBox(20);
    buttonBox.setAlignment(Pos.CENTER);

    GridPane.setMargin(getContentBox(), new Insets(5, 15, 5, 10));
    GridPane.setMargin(getButtonBox(), new Insets(10, 15, 15, 10));

    GridPane.setConstraints(getContentBox(), 0, 0);
    GridPane.setConstraints(getButtonBox(), 0, 1);

    // Row 0 takes its computed content height with no bounds. Row 1 is pinned to 30 pixels for the
    // buttons, and the single column is pinned to 400, matching the stage width.
    RowConstraints row1 = new RowConstraints(Double.NEGATIVE_INFINITY,
                                             Region.USE_COMPUTED_SIZE,
                                             Double.POSITIVE_INFINITY);

    RowConstraints row2 = new RowConstraints(30, 30, 30);
    ColumnConstraints column = new ColumnConstraints(400, 400, 400);

    gridPane.getRowConstraints().addAll(row1, row2);
    gridPane.getColumnConstraints().addAll(column);

    gridPane.getChildren().addAll(getContentBox(), getButtonBox());
    gridPane.setStyle("-fx-background-color: #F0F0F0;");

    Scene scene = new Scene(gridPane);
    stage.setScene(scene);
  }

  protected void showInternal() {
    // showAndWait must run on the FX thread and returns only after the stage is closed. This lets
    // the static show methods read the status immediately afterwards.
    getStage().showAndWait();
  }

  public CloseStatus getStatus() {
    return status;
  }

  public Stage getStage() {
    return stage;
  }

  public void setStage(Stage stage) {
    this.stage = stage;
  }

  public VBox getContentBox() {
    return contentBox;
  }

  public HBox getButtonBox() {
    return buttonBox;
  }

  /**
   * Called from the button handlers before they close the stage.
   */
  public final void setStatus(CloseStatus status) {
    this.status = status;
  }
}

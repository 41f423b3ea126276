/*
 * Builds and runs a modal JavaFX print-settings window that edits a PrintDialogModel in place.
 * show queues construction on the FX thread and blocks its caller until the window closes. The
 * constructor lays out a two-column form and attaches a listener to each control that writes its
 * value straight into the model. Only then does it load the model's current values into the
 * controls, so that initial load also echoes back through those listeners. The Print and Cancel
 * buttons record a close status on the model and close the stage. NumericSpinner is an integer
 * text field with step buttons that repeat while held, driven by a daemon executor that is shut
 * down when the window hides.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal.dialogs;

import com.teamdev.jxbrowser.chromium.PageMargins;
import com.teamdev.jxbrowser.chromium.PageRange;
import com.teamdev.jxbrowser.chromium.PaperSize;
import com.teamdev.jxbrowser.chromium.internal.PrintDialogModel;
import com.teamdev.jxbrowser.chromium.javafx.internal.FXUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrintDialog {
  /**
   * The caller's model, which every control listener mutates directly; the caller of show sees the
   * user's choices through it once show returns.
   */
  final PrintDialogModel model;
  final Node owner;
  /**
   * Assigned in createPrinterSelector rather than in the constructor body, so that call must come
   * before the initial printer selection further down the constructor.
   */
  ComboBox<String> printerCombo;
  private ComboBox<String> layoutCombo;
  private ComboBox<String> colorCombo;
  private ComboBox<PaperSize> paperSizeCombo;
  private NumericSpinner copiesSpinner;
  private RadioButton allPagesRadio;
  private RadioButton pageRangeRadio;
  NumericSpinner fromSpinner;
  NumericSpinner toSpinner;
  private CheckBox headersFootersCheck;
  private CheckBox backgroundCheck;
  private CheckBox selectionOnlyCheck;
  private CheckBox twoSidedCheck;
  private ComboBox<String> marginsCombo;
  NumericSpinner topSpinner;
  NumericSpinner leftSpinner;
  NumericSpinner rightSpinner;
  NumericSpinner bottomSpinner;
  /**
   * Utility stage that is window-modal to the owner's window; the margins combo calls sizeToScene
   * on it because the stage is not resizable by the user.
   */
  Stage stage;
  
  private PrintDialog(Node owner, PrintDialogModel model) {
    this.model = model;
    this.owner = owner;
    final PrintDialog printDialog = this;
    Window window = FXUtil.getWindowForNode(owner);
    this.stage = new Stage(StageStyle.UTILITY);
    this.stage.initOwner(window);
    this.stage.initModality(Modality.WINDOW_MODAL);
    this.stage.setResizable(false);
    GridPane rootPane = new GridPane();
    rootPane.setPadding(new Insets(10.0D, 10.0D, 7.0D, 10.0D));
    GridPane formPane = new GridPane();
    formPane.setHgap(10.0D);
    formPane.setVgap(10.0D);
    // Fixes the caption column at 90 px so the right-aligned labels line up against the controls
    // in column 1.
    ColumnConstraints columnConstraints = new ColumnConstraints(90.0D);
    formPane.getColumnConstraints().add(columnConstraints);
    formPane.add(createCaption("Printer name:", Pos.CENTER_RIGHT), 0, 0);
    formPane.add(createCaption("Layout:", Pos.CENTER_RIGHT), 0, 1);
    formPane.add(createCaption("Color:", Pos.CENTER_RIGHT), 0, 2);
    formPane.add(createCaption("Paper size:", Pos.CENTER_RIGHT), 0, 3);
    formPane.add(createCaption("Copies:", Pos.CENTER_RIGHT), 0, 4);
    formPane.add(createCaption("Pages:", Pos.TOP_RIGHT), 0, 5);
    formPane.add(createCaption("Options:", Pos.TOP_RIGHT), 0, 6);
    Label marginsCaption = createCaption("Margins:", Pos.TOP_RIGHT);
    marginsCaption.setPadding(new Insets(4.0D, 0.0D, 0.0D, 0.0D));
    formPane.add(marginsCaption, 0, 7);
    formPane.add(createPrinterSelector(), 1, 0);
    this.layoutCombo = new ComboBox();
    this.layoutCombo.getItems().addAll(new String[] { "Portrait", "Landscape" });
    this.layoutCombo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
          public final void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // Only the exact item "Landscape" gives true, so "Portrait" sends false.
            printDialog.model.setLandscape(newValue.equals("Landscape"));
          }
        });
    formPane.add(this.layoutCombo, 1, 1);
    this.colorCombo = new ComboBox();
    this.colorCombo.getItems().addAll(new String[] { "Color", "Black and White" });
    this.colorCombo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
          public final void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // Any selection other than "Color", here "Black and White", sends false.
            printDialog.model.setColorMode(newValue.equals("Color"));
          }
        });
    formPane.add(this.colorCombo, 1, 2);
    this.paperSizeCombo = new ComboBox();
    this.paperSizeCombo.getItems().addAll(PaperSize.values());
    this.paperSizeCombo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<PaperSize>() {
          public final void changed(ObservableValue<? extends PaperSize> observable, PaperSize oldValue, PaperSize newValue) {
            // Reads the current selection, which at this point is the same value as newValue.
            printDialog.model.setPaperSize(printDialog.paperSizeCombo.getSelectionModel().getSelectedItem());
          }
        });
    formPane.add(this.paperSizeCombo, 1, 3);
    // Copies cannot go below 1: a typed or stepped 0 is reverted by the spinner's text listener.
    this.copiesSpinner = new NumericSpinner(1, Integer.MAX_VALUE);
    this.copiesSpinner.valueProperty().addListener(new ChangeListener<Number>() {
          public final void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            printDialog.model.setCopies(newValue.intValue());
          }
        });
    formPane.add(this.copiesSpinner, 1, 4);
    GridPane pagesPane = new GridPane();
    pagesPane.setPadding(new Insets(2.0D, 0.0D, 0.0D, 0.0D));
    ToggleGroup toggleGroup = new ToggleGroup();
    pagesPane.setHgap(5.0D);
    this.allPagesRadio = new RadioButton("All");
    this.pageRangeRadio = new RadioButton("From:");
    this.allPagesRadio.setToggleGroup(toggleGroup);
    this.pageRangeRadio.setToggleGroup(toggleGroup);
    Label toLabel = new Label("To:");
    this.fromSpinner = new NumericSpinner(1, Integer.MAX_VALUE);
    this.toSpinner = new NumericSpinner(1, Integer.MAX_VALUE);
    pagesPane.add(this.allPagesRadio, 0, 0);
    pagesPane.add(this.pageRangeRadio, 0, 1);
    pagesPane.add(this.fromSpinner, 1, 1);
    pagesPane.add(toLabel, 2, 1);
    pagesPane.add(this.toSpinner, 3, 1);
    // Ignores its arguments and reads both spinners on every call, so a change to either one sends
    // the full pair; for example from 2 and to 5 gives printPageRanges(2, 5), using the spinners'
    // 1-based numbers.
    final ChangeListener<Number> pageRangeListener = new ChangeListener<Number>() {
        public final void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
          int from = printDialog.fromSpinner.getValue();
          int to = printDialog.toSpinner.getValue();
          printDialog.model.printPageRanges(from, to);
        }
      };
    // Selecting "All" disables the range spinners; selecting "From:" sends the spinners' range.
    this.allPagesRadio.selectedProperty().addListener(new ChangeListener<Boolean>() {
          public final void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            printDialog.fromSpinner.setDisable(newValue);
            printDialog.toSpinner.setDisable(newValue);
            if (newValue) {
              printDialog.model.printAllPages();
            } else {
              // Passing nulls is harmless because the listener ignores its arguments; switching to
              // "From:" resends the spinners' current range.
              pageRangeListener.changed(null, null, null);
            }
          }
        });
    this.fromSpinner.valueProperty().addListener(pageRangeListener);
    this.toSpinner.valueProperty().addListener(pageRangeListener);
    formPane.add(pagesPane, 1, 5);
    VBox optionsBox = new VBox(10.0D);
    this.headersFootersCheck = new CheckBox("Headers and footers");
    this.backgroundCheck = new CheckBox("Background graphics");
    this.selectionOnlyCheck = new CheckBox("Selection only");
    this.twoSidedCheck = new CheckBox("Two-sided");
    this.headersFootersCheck.selectedProperty().addListener(new ChangeListener<Boolean>() {
          public final void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            printDialog.model.printHeadersAndFooters(newValue);
          }
        });
    this.backgroundCheck.selectedProperty().addListener(new ChangeListener<Boolean>() {
          public final void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            printDialog.model.printBackgroundGraphics(newValue);
          }
        });
    this.selectionOnlyCheck.selectedProperty().addListener(new ChangeListener<Boolean>() {
          public final void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            printDialog.model.printSelectionOnly(newValue);
          }
        });
    this.twoSidedCheck.selectedProperty().addListener(new ChangeListener<Boolean>() {
          public final void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            printDialog.model.printTwoSided(newValue);
          }
        });
    optionsBox.getChildren().addAll(new Node[] { this.headersFootersCheck, this.backgroundCheck, this.selectionOnlyCheck, this.twoSidedCheck });
    formPane.add(optionsBox, 1, 6);
    // Holds the margins combo and, only while "Custom" is chosen, the custom margins sub-pane in
    // row 1.
    final GridPane marginsPane = new GridPane();
    marginsPane.setHgap(10.0D);
    marginsPane.setVgap(10.0D);
    this.marginsCombo = new ComboBox();
    this.marginsCombo.getItems().addAll(new String[] { "Default", "Custom" });
    final GridPane customMarginsPane = new GridPane();
    customMarginsPane.setHgap(5.0D);
    customMarginsPane.setVgap(5.0D);
    customMarginsPane.setPadding(new Insets(0.0D, 0.0D, 0.0D, 20.0D));
    Label topLabel = new Label("Top:");
    Label rightLabel = new Label("Right:");
    Label bottomLabel = new Label("Bottom:");
    Label leftLabel = new Label("Left:");
    // Margins may be 0, unlike copies and page numbers, which start at 1.
    this.topSpinner = new NumericSpinner(0, Integer.MAX_VALUE);
    this.rightSpinner = new NumericSpinner(0, Integer.MAX_VALUE);
    this.bottomSpinner = new NumericSpinner(0, Integer.MAX_VALUE);
    this.leftSpinner = new NumericSpinner(0, Integer.MAX_VALUE);
    // Like the page range listener, it reads all four spinners, so any single change sends a
    // complete set of margins.
    final ChangeListener<Number> marginsListener = new ChangeListener<Number>() {
        public final void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
          int top = printDialog.topSpinner.getValue();
          int right = printDialog.rightSpinner.getValue();
          int bottom = printDialog.bottomSpinner.getValue();
          int left = printDialog.leftSpinner.getValue();
          // The model takes the order top, left, right, bottom, which differs from the order the
          // values are read in.
          printDialog.model.setCustomMargins(top, left, right, bottom);
        }
      };
    this.topSpinner.valueProperty().addListener(marginsListener);
    this.rightSpinner.valueProperty().addListener(marginsListener);
    this.bottomSpinner.valueProperty().addListener(marginsListener);
    this.leftSpinner.valueProperty().addListener(marginsListener);
    customMarginsPane.add(topLabel, 0, 0);
    customMarginsPane.add(this.topSpinner, 1, 0);
    customMarginsPane.add(bottomLabel, 2, 0);
    customMarginsPane.add(this.bottomSpinner, 3, 0);
    customMarginsPane.add(leftLabel, 0, 1);
    customMarginsPane.add(this.leftSpinner, 1, 1);
    customMarginsPane.add(rightLabel, 2, 1);
    customMarginsPane.add(this.rightSpinner, 3, 1);
    marginsPane.add(this.marginsCombo, 0, 0);
    this.marginsCombo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
          public final void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // Adding or removing the sub-pane changes the form's height, so sizeToScene is needed
            // to refit the fixed-size stage each time.
            if (newValue.equals("Custom")) {
              marginsPane.add(customMarginsPane, 0, 1);
              printDialog.stage.sizeToScene();
              printDialog.model.setCustomMargins(0, 0, 0, 0);
            } else {
              marginsPane.getChildren().remove(customMarginsPane);
              printDialog.stage.sizeToScene();
              // Choosing "Default" passes null rather than a set of margins.
              printDialog.model.setCustomMargins(null);
            } 
          }
        });
    formPane.add(marginsPane, 1, 7);
    formPane.add(new Separator(Orientation.HORIZONTAL), 0, 8, 2, 1);
    rootPane.add(formPane, 0, 0);
    HBox buttonBox = new HBox(10.0D);
    buttonBox.setPadding(new Insets(5.0D, 0.0D, 0.0D, 0.0D));
    buttonBox.setAlignment(Pos.CENTER_RIGHT);
    final Button printButton = new Button("Print");
    printButton.setOnAction(new EventHandler<ActionEvent>() {
          public final void handle(ActionEvent event) {
            // PDF output needs a target file before the dialog can close with PRINT.
            if (printDialog.model.isPrintToPDF()) {
              Window window = FXUtil.getWindowForNode(printDialog.owner);
              // If the owner's window cannot be found or the save chooser is cancelled (file is
              // null), no status is set and the print dialog stays open for another try.
              if (window != null) {
                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Save as PDF");
                File file = fileChooser.showSaveDialog(window);
                if (file != null) {
                  printDialog.model.setPDFFilePath(file.getAbsolutePath());
                  printDialog.model.setCloseStatus(PrintDialogModel.CloseStatus.PRINT);
                  printDialog.stage.close();
                } 
              } 
            } else {
              // Printer output closes at once with PRINT and needs no extra input.
              printDialog.model.setCloseStatus(PrintDialogModel.CloseStatus.PRINT);
              printDialog.stage.close();
            } 
          }
        });
    final Button cancelButton = new Button("Cancel");
    cancelButton.setOnAction(new EventHandler<ActionEvent>() {
          public final void handle(ActionEvent event) {
            // Cancel records CANCEL before closing, so the caller can tell the two buttons apart
            // after show returns.
            printDialog.model.setCloseStatus(PrintDialogModel.CloseStatus.CANCEL);
            printDialog.stage.close();
          }
        });
    printButton.setPrefWidth(65.0D);
    cancelButton.setPrefWidth(65.0D);
    buttonBox.getChildren().add(printButton);
    buttonBox.getChildren().add(cancelButton);
    rootPane.add(buttonBox, 0, 1);
    this.stage.setScene(new Scene(rootPane));
    this.stage.setTitle("Print");
    // The spinners' auto-repeat threads end with the dialog.
    this.stage.setOnHidden(new EventHandler<WindowEvent>() {
          public final void handle(WindowEvent event) {
            // shutdownNow interrupts any running repeat loop during its sleep, and the loop then
            // returns.
            for (NumericSpinner spinner : new NumericSpinner[] { printDialog.copiesSpinner, printDialog.fromSpinner, printDialog.toSpinner, printDialog.topSpinner, printDialog.leftSpinner, printDialog.rightSpinner, printDialog.bottomSpinner })
              spinner.executor.shutdownNow(); 
          }
        });
    // All listeners are attached by now, so each selection below also writes its value back into
    // the model; with an empty stored name the first item is chosen.
    String printerName = this.model.getPrinterName();
    if (!printerName.isEmpty()) {
      this.printerCombo.getSelectionModel().select(printerName);
    } else {
      // With no print services found, index 0 is "Save as PDF", because that entry is always
      // appended last.
      if (this.printerCombo.getItems().size() > 0)
        this.printerCombo.getSelectionModel().select(0); 
    } 
    this.layoutCombo.getSelectionModel().select(this.model.isLandscape() ? "Landscape" : "Portrait");
    this.colorCombo.getSelectionModel().select(this.model.isColorMode() ? "Color" : "Black and White");
    this.paperSizeCombo.getSelectionModel().select(this.model.getPaperSize());
    // setValue only notifies listeners when the text changes; with 1 copy the text already reads
    // "1", so no event fires and the model keeps its value.
    this.copiesSpinner.setValue(Integer.valueOf(this.model.getCopies()));
    boolean printAllPages = this.model.isPrintAllPages();
    // The all-pages radio listener fires only on an actual change: true disables the range
    // spinners and calls printAllPages, while false leaves them enabled with no model call until
    // the spinner values below send the range.
    this.allPagesRadio.setSelected(printAllPages);
    this.pageRangeRadio.setSelected(!printAllPages);
    if (!printAllPages) {
      PageRange pageRange = this.model.getPrintPageRange();
      // The model's ranges are 0-based, the spinners 1-based.
      this.fromSpinner.setValue(Integer.valueOf(pageRange.getFrom() + 1));
      this.toSpinner.setValue(Integer.valueOf(pageRange.getTo() + 1));
    } 
    this.headersFootersCheck.setSelected(this.model.isPrintHeadersAndFooters());
    this.backgroundCheck.setSelected(this.model.isPrintBackgroundGraphics());
    this.selectionOnlyCheck.setSelected(this.model.isPrintSelectionOnly());
    this.twoSidedCheck.setSelected(this.model.isPrintTwoSided());
    boolean customMargins = this.model.isCustomMarginsEnabled();
    // The stored margins are read first: selecting "Custom" resets the model margins to 0,0,0,0
    // through the combo listener, and the spinner values set below then restore them.
    PageMargins pageMargins = this.model.getCustomMargins();
    this.marginsCombo.getSelectionModel().select(customMargins ? "Custom" : "Default");
    // Each spinner set below resends the full four-value margins, so after the fourth call the
    // model holds exactly the stored margins.
    if (customMargins) {
      this.topSpinner.setValue(Integer.valueOf(pageMargins.getTop()));
      this.leftSpinner.setValue(Integer.valueOf(pageMargins.getLeft()));
      this.rightSpinner.setValue(Integer.valueOf(pageMargins.getRight()));
      this.bottomSpinner.setValue(Integer.valueOf(pageMargins.getBottom()));
    } 
  }
  
  /**
   * Max width and height let the label fill its grid cell, so the given alignment positions the
   * text within the 90 px column.
   */
  private static Label createCaption(String text, Pos alignment) {
    Label label = new Label(text);
    label.setAlignment(alignment);
    label.setStyle("-fx-font-weight: bold; -fx-font-size:12px");
    label.setMaxWidth(Double.MAX_VALUE);
    label.setMaxHeight(Double.MAX_VALUE);
    return label;
  }
  
  private Node createPrinterSelector() {
    // With null flavor and attributes the lookup returns every print service; their names are
    // listed in lookup order, followed by "Save as PDF".
    PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
    ArrayList<String> printerNames = new ArrayList();
    for (PrintService printService : services)
      printerNames.add(printService.getName()); 
    printerNames.add("Save as PDF");
    this.printerCombo = new ComboBox();
    this.printerCombo.getItems().addAll(printerNames);
    this.printerCombo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
          public final void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // Reads the selection, the same value as newValue, and stores it as the model's
            // printer name.
            String printerName = PrintDialog.this.printerCombo.getSelectionModel().getSelectedItem();
            PrintDialog.this.model.setPrinterName(printerName);
          }
        });
    return this.printerCombo;
  }
  
  /**
   * Blocks until the dialog closes; it must be called off the FX application thread, because it
   * waits for a runnable queued on that thread.
   */
  public static void show(final Node owner, final PrintDialogModel model) {
    final CountDownLatch latch = new CountDownLatch(1);
    Platform.runLater(new Runnable() {
          public final void run() {
            PrintDialog printDialog = new PrintDialog(owner, model);
            printDialog.stage.showAndWait();
            // Counted down only after showAndWait returns, that is after the stage has closed.
            latch.countDown();
          }
        });
    try {
      latch.await();
    } catch (InterruptedException interruptedException) {
      // On interrupt the flag is restored and show returns at once, possibly while the dialog is
      // still open.
      Thread.currentThread().interrupt();
    } 
  }
  
  /**
   * Integer input control in which the text field is the only path into the value: setValue and
   * the step handlers write text, and the text listener validates that text and commits it to
   * value and valueProperty.
   */
  static final class NumericSpinner extends GridPane {
    private final TextField textField = new TextField();
    
    private final Button upButton;
    
    private final Button downButton;
    
    /**
     * Mirrors value; as an IntegerProperty it notifies listeners only when the number actually
     * changes.
     */
    private final IntegerProperty valueProperty = new SimpleIntegerProperty();
    
    final ExecutorService executor;
    
    /**
     * Last accepted number; it starts at 0 and is set to the initial text's number by the
     * constructor.
     */
    private int value;
    
    private NumericSpinner(final int min, final int max) {
      // Attached before the initial setText below, so that first text is parsed and committed to
      // value.
      textField.textProperty().addListener(new ChangeListener<String>() {
            private int lower = min;
            
            private int upper = max;
            
            public final void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
              // Empty text keeps the previous value until focus is lost; a lone "-" is allowed as
              // partial input only when the minimum is negative.
              if (newValue.isEmpty() || (newValue.equals("-") && this.lower < 0))
                return; 
              try {
                int number = Integer.parseInt(newValue);
                // Out-of-range input is reverted: with copies at 3, typing "0" puts "3" back, and
                // the nested change event commits 3 again without notifying listeners.
                if (number < this.lower || number > this.upper) {
                  textField.setText(Integer.toString(value));
                  return;
                } 
                value = number;
                valueProperty.set(value);
              } catch (NumberFormatException numberFormatException) {
                // Non-numeric text such as "3a", or a number too large for an int, is reverted to
                // the last accepted value the same way.
                textField.setText(Integer.toString(value));
              } 
            }
          });
      this.textField.focusedProperty().addListener(new ChangeListener<Boolean>() {
            public final void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
              // On focus loss the text is normalized to the committed value, so "007" shows as "7"
              // and an emptied field shows its last value again.
              if (!newValue) {
                String text = Integer.toString(value);
                if (!textField.getText().equals(text))
                  textField.setText(text); 
              } 
            }
          });
      this.textField.setMinWidth(65.0D);
      this.textField.setPrefWidth(65.0D);
      this.textField.setMaxWidth(65.0D);
      // A non-negative minimum is used as the starting value; a negative minimum starts at 0
      // instead.
      this.textField.setText((min >= 0) ? Integer.toString(min) : Integer.toString(0));
      // The text field spans two rows next to the up and down buttons, which are stacked in column
      // 1.
      add(this.textField, 0, 0, 1, 2);
      // A single daemon thread per spinner, so at most one repeat loop runs at a time and it never
      // keeps the JVM alive.
      this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public final Thread newThread(Runnable runnable) {
              Thread thread = new Thread(runnable);
              thread.setDaemon(true);
              return thread;
            }
          });
      // Separate handler instances serve single clicks (ActionEvent) and auto-repeat (MouseEvent);
      // both step by one through the text field.
      this.upButton = createStepButton("▲", new IncrementHandler<ActionEvent>(), new IncrementHandler<MouseEvent>());
      this.downButton = createStepButton("▼", new DecrementHandler<ActionEvent>(), new DecrementHandler<MouseEvent>());
      add(this.upButton, 1, 0);
      add(this.downButton, 1, 1);
    }
    
    private Button createStepButton(String text, EventHandler<ActionEvent> actionHandler, EventHandler<MouseEvent> repeatHandler) {
      Button button = new Button(text);
      button.setStyle("-fx-font-size:7px");
      button.setPadding(new Insets(1.0D));
      button.setPrefWidth(14.0D);
      button.setPrefHeight(13.0D);
      button.setMaxHeight(13.0D);
      button.setMinHeight(13.0D);
      button.setOnAction(actionHandler);
      final Duration pauseDuration = Duration.millis(300.0D);
      final NumericSpinner spinner = this;
      // Shared between the FX-thread mouse handlers and the executor thread, so an AtomicBoolean
      // is used to make the release visible to the loop.
      final AtomicBoolean autoRepeat = new AtomicBoolean(false);
      // Keeps the latest press event, so the repeat handler has an event to receive.
      final NumericSpinner.ValueHolder<MouseEvent> valueHolder = new NumericSpinner.ValueHolder();
      final PauseTransition transition = new PauseTransition(pauseDuration);
      // Runs only if the button is still held when the 300 ms pause ends; release or drag stops
      // the transition first.
      transition.setOnFinished(new EventHandler<ActionEvent>() {
            public final void handle(ActionEvent event) {
              autoRepeat.set(true);
              spinner.executor.submit(new Runnable() {
                    public final void run() {
                      // Repeats the step while the button is held down.
                      while (autoRepeat.get()) {
                        Platform.runLater(new Runnable() {
                              public final void run() {
                                // The step runs on the FX thread because it changes the text
                                // field.
                                repeatHandler.handle(valueHolder.getValue());
                              }
                            }); 
                        try {
                          Thread.sleep(50L);
                        } catch (InterruptedException interruptedException) {
                          // An interrupt, as from shutdownNow when the dialog hides, ends the loop
                          // and keeps the interrupt flag set.
                          Thread.currentThread().interrupt();
                          return;
                        } 
                      } 
                    }
                  });
            }
          });
      button.addEventHandler(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
            public final void handle(MouseEvent event) {
              // Each press restarts the delay from zero, so quick clicks never trigger a repeat.
              valueHolder.setValue(event);
              transition.playFromStart();
            }
          });
      button.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
            public final void handle(MouseEvent event) {
              // The loop checks the flag after its current 50 ms sleep, so at most one more step
              // may already be queued.
              autoRepeat.set(false);
              transition.stop();
            }
          });
      button.addEventHandler(MouseEvent.DRAG_DETECTED, new EventHandler<MouseEvent>() {
            public final void handle(MouseEvent event) {
              // Starting a drag also ends the repeat and cancels a pending delay.
              autoRepeat.set(false);
              transition.stop();
            }
          });
      return button;
    }
    
    public final IntegerProperty valueProperty() {
      return this.valueProperty;
    }
    
    /**
     * Returns the committed number, not the raw text; valueProperty listeners can rely on it
     * because value is assigned before the property is set.
     */
    public final int getValue() {
      return this.value;
    }
    
    /**
     * Goes through the same validation as typing: an out-of-range value is reverted, and text
     * equal to the current text fires no event.
     */
    public final void setValue(Integer newValue) {
      this.textField.setText(newValue.toString());
    }
    
    final class IncrementHandler<T extends Event> implements EventHandler<T> {
      public final void handle(T event) {
        // At Integer.MAX_VALUE the +1 wraps to Integer.MIN_VALUE, which is below the minimum and
        // is reverted, so the value stays put.
        textField.setText(Integer.toString(getValue() + 1));
      }
    }
    
    final class DecrementHandler<T extends Event> implements EventHandler<T> {
      public final void handle(T event) {
        // At the minimum, for example 1, the step gives 0, which the text listener reverts, so the
        // value stays 1.
        textField.setText(Integer.toString(getValue() - 1));
      }
    }
    
    /**
     * Plain mutable holder; its setter runs in the press handler and its getter runs in runLater,
     * both on the FX thread.
     */
    static final class ValueHolder<T> {
      private T value;
      
      public final T getValue() {
        return this.value;
      }
      
      public final void setValue(T value) {
        this.value = value;
      }
    }
  }
}

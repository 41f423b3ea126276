/*
 * Builds a modal Print dialog whose controls edit a PrintDialogModel in place: each control's
 * listener writes its change into the model as it happens, not on confirmation. The constructor
 * first lays out a two-column grid of labels and controls and attaches every listener. Only then
 * does it copy the model's current values into the controls, so that loading step can itself write
 * values back through the listeners. Print stores close status PRINT, after asking for a file path
 * when the model reports PDF output. Cancel stores CANCEL, and both then hide and dispose the
 * dialog.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.PageMargins;
import com.teamdev.jxbrowser.chromium.PageRange;
import com.teamdev.jxbrowser.chromium.PaperSize;
import com.teamdev.jxbrowser.chromium.internal.PrintDialogModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PrintDialog extends JDialog {
    private final PrintDialogModel model;
    /**
     * Assigned inside createPrinterCombo rather than here; the constructor calls that method
     * before the loading step reads this field, so reordering those calls would leave the field
     * null when it is used.
     */
    private JComboBox<String> printerCombo;
    private JComboBox<String> orientationCombo;
    private JComboBox<String> colorCombo;
    private JComboBox<PaperSize> paperSizeCombo;
    private JSpinner copiesSpinner;
    private JRadioButton allPagesButton;
    private JRadioButton pageRangeButton;
    private JSpinner fromSpinner;
    private JSpinner toSpinner;
    private JCheckBox headersAndFootersCheck;
    private JCheckBox backgroundGraphicsCheck;
    private JCheckBox selectionOnlyCheck;
    private JCheckBox twoSidedCheck;
    private JComboBox<String> marginsCombo;
    private JSpinner topSpinner;
    private JSpinner leftSpinner;
    private JSpinner rightSpinner;
    private JSpinner bottomSpinner;

    /**
     * The model must already hold readable state, and getPrinterName must return a non-null string
     * because the loading step calls isEmpty on it. Because listeners are attached before loading,
     * any loaded value that differs from a control's initial value is written back to the model.
     */
    public PrintDialog(Window window, PrintDialogModel model) {
        super(window);
        this.model = model;
        setTitle("Print");
        setModal(true);
        // Kept as a named final local so the anonymous listeners below can reach the dialog, since
        // this inside them refers to the listener object.
        final PrintDialog dialog = this;

        final JPanel content = new JPanel();

        content.setLayout(new BorderLayout());
        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new GridBagLayout());
        // Labels go in column 0 and their controls in column 1 at the same gridy, from row 0
        // (printer) to row 7 (margins), so moving a control means moving its label too. Only the
        // printer combo has weightx 1.0, so column 1 takes any extra width.
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        //insert labels
        optionsPanel.add(
                new JLabel("Printer name:", SwingConstants.RIGHT),
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
                        new Insets(2, 0, 0, 8), 1, 1)
        );
        optionsPanel.add(
                new JLabel("Layout:", SwingConstants.RIGHT),
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
                        new Insets(2, 0, 0, 8), 1, 1)
        );
        optionsPanel.add(
                new JLabel("Color:", SwingConstants.RIGHT),
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
                        new Insets(2, 0, 0, 8), 1, 1)
        );
        optionsPanel.add(
                new JLabel("Paper size:", SwingConstants.RIGHT),
                new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
                        new Insets(2, 0, 0, 8), 1, 1)
        );
        optionsPanel.add(
                new JLabel("Copies:", SwingConstants.RIGHT),
                new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
                        new Insets(3, 0, 0, 8), 1, 1)
        );
        optionsPanel.add(
                new JLabel("Pages:", SwingConstants.RIGHT),
                new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
                        new Insets(12, 0, 0, 8), 1, 1)
        );
        optionsPanel.add(
                new JLabel("Options:", SwingConstants.RIGHT),
                new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
                        new Insets(12, 0, 0, 8), 1, 1)
        );
        optionsPanel.add(
                new JLabel("Margins:", SwingConstants.RIGHT),
                new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
                        new Insets(9, 0, 0, 8), 1, 1)
        );

        // combo boxes

        optionsPanel.add(
                createPrinterCombo(),
                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 8, 0), 1, 1)
        );

        orientationCombo = new JComboBox<String>(new String[] {"Portrait", "Landscape"});
        orientationCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // A combo box fires one item event for the deselected entry and one for the
                // selected entry, so this runs twice per change; it reads getSelectedItem rather
                // than the event item, so both calls send the same value.
                model.setLandscape(orientationCombo.getSelectedItem().equals("Landscape"));
            }
        });
        orientationCombo.setBorder(BorderFactory.createEmptyBorder());
        optionsPanel.add(
                orientationCombo,
                new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 8, 0), 1, 1)
        );

        colorCombo = new JComboBox<String>(new String[]{"Color", "Black and White"});
        colorCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Any entry other than Color, that is Black and White, sends false.
                model.setColorMode(colorCombo.getSelectedItem().equals("Color"));
            }
        });
        colorCombo.setBorder(BorderFactory.createEmptyBorder());
        optionsPanel.add(
                colorCombo,
                new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 8, 0), 1, 1)
        );

        paperSizeCombo = new JComboBox<PaperSize>(PaperSize.values());
        paperSizeCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Unlike the listeners above, this uses the event item, so switching from size X
                // to size Y first sends X on the deselect event and then Y on the select event;
                // the model ends on Y because the select event comes second.
                model.setPaperSize((PaperSize)event.getItem());
            }
        });

        paperSizeCombo.setBorder(BorderFactory.createEmptyBorder());
        optionsPanel.add(
                paperSizeCombo,
                new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 8, 0), 1, 1)
        );

        copiesSpinner = new JSpinner();
        copiesSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                // The cast holds because a SpinnerNumberModel built from int arguments holds
                // Integer values; the same applies to every spinner in this dialog.
                model.setCopies((Integer)copiesSpinner.getValue());
            }
        });
        // Bounds the arrows and the typed-in value to 1 to 100 copies in steps of 1; the default
        // spinner model has no bounds.
        copiesSpinner.setModel(new SpinnerNumberModel(1, 1, 100, 1));
        optionsPanel.add(
                copiesSpinner,
                new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 8, 0), 1, 1)
        );

        // Page range...
        fromSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
        toSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
        // Shared by both spinners and also called with a null event from the range button's action
        // listener; it never reads the event and always sends both current spinner values
        // together, so changing either end resends the whole range.
        ChangeListener pageRangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                Integer from = (Integer)fromSpinner.getValue();
                Integer to = (Integer)toSpinner.getValue();
                model.printPageRanges(from, to);
            }
        };
        fromSpinner.addChangeListener(pageRangeListener);
        toSpinner.addChangeListener(pageRangeListener);
        // Disabled to match the initial All selection; the range button's item listener turns them
        // on and off with its own selection.
        fromSpinner.setEnabled(false);
        toSpinner.setEnabled(false);

        JPanel pageRangePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pageRangePanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        pageRangePanel.add(new JLabel("From:"));
        pageRangePanel.add(Box.createHorizontalStrut(8));
        pageRangePanel.add(fromSpinner);
        pageRangePanel.add(Box.createHorizontalStrut(8));
        pageRangePanel.add(new JLabel("To:"));
        pageRangePanel.add(Box.createHorizontalStrut(8));
        pageRangePanel.add(toSpinner);

        allPagesButton = new JRadioButton("All", true);
        allPagesButton.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                // Only the selection event sends "all pages"; choosing the range button sends the
                // spinners' range.
                if (allPagesButton.isSelected()) {
                    model.printAllPages();
                }
            }
        });
        // Has no text of its own; the From/To panel placed beside it in the same row serves as its
        // label.
        pageRangeButton = new JRadioButton("");
        pageRangeButton.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                // Also runs during loading when the range button is selected in code, so a loaded
                // range leaves the spinners enabled.
                fromSpinner.setEnabled(pageRangeButton.isSelected());
                toSpinner.setEnabled(pageRangeButton.isSelected());
            }
        });
        // A click on the range button sends the spinners' range; loading the saved state does not
        // click it.
        pageRangeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                pageRangeListener.stateChanged(null);
            }
        });

        // Makes the two choices exclusive: selecting one deselects the other, and each switch
        // fires item events on both buttons.
        ButtonGroup allPagesGroup = new ButtonGroup();
        allPagesGroup.add(allPagesButton);
        allPagesGroup.add(pageRangeButton);

        JPanel rangePagePanel = new JPanel(new GridBagLayout());

        // All spans both columns of row 0; row 1 holds the range button in column 0 and the
        // From/To panel in column 1, which alone takes extra width.
        rangePagePanel.add(
                allPagesButton,
                new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 1, 1)
        );
        rangePagePanel.add(
                pageRangeButton,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 1, 1)
        );
        rangePagePanel.add(
                pageRangePanel,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 1, 1)
        );
        optionsPanel.add(
                rangePagePanel,
                new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(8, 0, 8, 0), 1, 1)
        );

        JPanel checkPanel = new JPanel();
        // Stacks the four option check boxes vertically in the order they are added.
        checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.PAGE_AXIS));
        headersAndFootersCheck = new JCheckBox("Headers and footers");
        headersAndFootersCheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Check box listeners fire on both check and uncheck, and setSelected in code
                // fires them only when the state actually changes.
                model.printHeadersAndFooters(headersAndFootersCheck.isSelected());
            }
        });

        checkPanel.add(headersAndFootersCheck);
        backgroundGraphicsCheck = new JCheckBox("Background graphics");
        backgroundGraphicsCheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                model.printBackgroundGraphics(backgroundGraphicsCheck.isSelected());
            }
        });

        checkPanel.add(backgroundGraphicsCheck);
        selectionOnlyCheck = new JCheckBox("Selection only");
        selectionOnlyCheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                model.printSelectionOnly(selectionOnlyCheck.isSelected());
            }
        });
        checkPanel.add(selectionOnlyCheck);

        twoSidedCheck = new JCheckBox("Two-sided");
        twoSidedCheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                model.printTwoSided(twoSidedCheck.isSelected());
            }
        });

        checkPanel.add(twoSidedCheck);

        optionsPanel.add(
                checkPanel,
                new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(8, 0, 8, 0), 1, 1)
        );

        // margins
        topSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
        // Each margin starts at 0 and runs from 0 to 100 in steps of 1.
        bottomSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
        leftSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
        rightSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));

        ChangeListener marginSpinnerListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // While custom margins are off in the model, spinner changes are dropped; while
                // they are on, changing any single spinner sends all four current values.
                if (model.isCustomMarginsEnabled()) {
                    Integer top = (Integer)topSpinner.getValue();
                    Integer bottom = (Integer)bottomSpinner.getValue();
                    Integer left = (Integer)leftSpinner.getValue();
                    Integer right = (Integer)rightSpinner.getValue();
                    // The argument order is top, left, right, bottom, which differs from the order
                    // in which the spinners are declared and laid out.
                    model.setCustomMargins(top, left, right, bottom);
                }

            }
        };

        topSpinner.addChangeListener(marginSpinnerListener);
        bottomSpinner.addChangeListener(marginSpinnerListener);
        leftSpinner.addChangeListener(marginSpinnerListener);
        rightSpinner.addChangeListener(marginSpinnerListener);

        // Two rows of four cells filled row by row: the Top label and spinner, then the Bottom
        // label and spinner on the first row, and Left and Right on the second.
        final JPanel marginOptions = new JPanel(new GridLayout(2, 4, 8, 8));

        // Hidden until Custom is chosen in the margins combo, whose listener toggles it.
        marginOptions.setVisible(false);
        marginOptions.setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 8));
        marginOptions.add(new JLabel("Top:", SwingConstants.RIGHT));
        marginOptions.add(topSpinner);

        marginOptions.add(new JLabel("Bottom:", SwingConstants.RIGHT));
        marginOptions.add(bottomSpinner);

        marginOptions.add(new JLabel("Left:", SwingConstants.RIGHT));
        marginOptions.add(leftSpinner);

        marginOptions.add(new JLabel("Right:", SwingConstants.RIGHT));
        marginOptions.add(rightSpinner);

        marginsCombo = new JComboBox<String>(new String[]{"Default", "Custom"});
        marginsCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Runs for both the deselect and the select event, and because it reads
                // getSelectedItem, each switch makes the same call twice. Choosing Custom sends
                // zero margins rather than the spinners' values, and choosing Default sends null.
                boolean custom = marginsCombo.getSelectedItem().equals("Custom");
                marginOptions.setVisible(custom);
                if (custom) {
                    model.setCustomMargins(0, 0, 0, 0);
                } else {
                    model.setCustomMargins(null);
                }
                // Re-lays out and resizes the dialog so that showing or hiding the margin spinners
                // grows or shrinks the window to fit.
                dialog.validate();
                dialog.pack();
            }
        });
        marginsCombo.setBorder(BorderFactory.createEmptyBorder());
        JPanel marginsPanel = new JPanel();
        marginsPanel.setLayout(new GridBagLayout());

        marginsPanel.add(marginsCombo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 1, 1)
        );

        marginsPanel.add(marginOptions, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 1, 1)
        );

        optionsPanel.add(
                marginsPanel,
                new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(8, 0, 8, 0), 1, 1)
        );


        // Glue in row 8 with weighty 1.0 absorbs any extra height, keeping rows 0 to 7 packed at
        // the top.
        optionsPanel.add(
                Box.createVerticalGlue(),
                new GridBagConstraints(0, 8, 1, 1, 0.0, 1.0,
                        GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
                        new Insets(0, 0, 0, 0), 1, 1)
        );

        content.add(optionsPanel, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, 8));


        final JButton button = new JButton("Print");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Cancelling or closing the file chooser returns before any status is set, so the
                // dialog stays open for another attempt.
                if (model.isPrintToPDF()) {
                    // print to pdf
                    JFileChooser saveDialog = new JFileChooser();
                    saveDialog.setDialogTitle("Save as PDF");
                    int result = saveDialog.showSaveDialog(dialog);
                    if (result == JFileChooser.APPROVE_OPTION) {
                        String fileName = saveDialog.getSelectedFile().getAbsolutePath();
                        model.setPDFFilePath(fileName);
                    } else {
                        return;
                    }
                }
                // Set before hiding, because hiding a modal dialog releases the setVisible(true)
                // call that showed it.
                model.setCloseStatus(PrintDialogModel.CloseStatus.PRINT);
                dialog.setVisible(false);
                dialog.dispose();
            }
        });

        // Makes Enter trigger Print; the call is queued with invokeLater, so it runs later on the
        // event dispatch thread rather than during construction.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dialog.getRootPane().setDefaultButton(button);

            }
        });
        buttonPanel.add(button);

        final JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Records CANCEL and closes without touching any other model value, so options
                // already changed in the controls stay written in the model.
                model.setCloseStatus(PrintDialogModel.CloseStatus.CANCEL);
                dialog.setVisible(false);
                dialog.dispose();
            }
        });

        buttonPanel.add(cancel);

        content.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(content);
        // load state from model
        String printerName = this.model.getPrinterName();
        // A non-editable combo ignores a name it does not contain and keeps its current selection.
        // With an empty name the first entry is chosen: the first print service found, or Save as
        // PDF when none is found. Because the combo already shows that entry, no item event fires.
        if (!printerName.isEmpty()) {
            printerCombo.setSelectedItem(printerName);
        } else if (printerCombo.getItemCount() > 0) {
            printerCombo.setSelectedIndex(0);
        }
        // From here on, each control fires its listener only when the loaded value differs from
        // its current one, so a model value equal to the control's initial value, such as
        // Portrait, is not written back.
        String orientation = this.model.isLandscape() ? "Landscape" : "Portrait";
        orientationCombo.setSelectedItem(orientation);
        String colorMode = this.model.isColorMode() ? "Color" : "Black and White";
        colorCombo.setSelectedItem(colorMode);
        paperSizeCombo.setSelectedItem(this.model.getPaperSize());
        copiesSpinner.setValue(this.model.getCopies());
        boolean printAllPages = this.model.isPrintAllPages();
        // Inside a ButtonGroup, setSelected(false) on the selected button is ignored. When
        // printing a range, the next line is what moves the selection: it deselects All and
        // enables the spinners through the range button's item listener.
        allPagesButton.setSelected(printAllPages);
        pageRangeButton.setSelected(!printAllPages);
        if (!printAllPages) {
            PageRange range = this.model.getPrintPageRange();
            // The model's ranges are 0-based, the spinners 1-based.
            fromSpinner.setValue(range.getFrom() + 1);
            // Example: a stored range 0 to 4 puts 1 and 5 in the spinners; from already shows 1
            // and fires nothing, while to changes and its listener sends 1 and 5 to
            // printPageRanges.
            toSpinner.setValue(range.getTo() + 1);
        }

        headersAndFootersCheck.setSelected(this.model.isPrintHeadersAndFooters());
        backgroundGraphicsCheck.setSelected(this.model.isPrintBackgroundGraphics());
        selectionOnlyCheck.setSelected(this.model.isPrintSelectionOnly());
        twoSidedCheck.setSelected(this.model.isPrintTwoSided());
        boolean customMarginsEnabled = this.model.isCustomMarginsEnabled();
        // The stored margins are read first: selecting "Custom" fires the combo listener, which
        // zeroes the model margins, and the spinners set below restore them.
        PageMargins margins = this.model.getCustomMargins();
        marginsCombo.setSelectedItem(customMarginsEnabled ? "Custom" : "Default");
        if (customMarginsEnabled) {
            // Each setValue that changes a spinner sends all four spinner values, so the model
            // gets the stored margins back one side at a time; a side stored as 0 fires nothing
            // but is already 0 after the combo's reset.
            topSpinner.setValue(margins.getTop());
            leftSpinner.setValue(margins.getLeft());
            rightSpinner.setValue(margins.getRight());
            bottomSpinner.setValue(margins.getBottom());
        }
    }

    /**
     * Lists every print service the lookup returns, with no filter, by name, then appends Save as
     * PDF as the last entry, so the list is never empty. It assigns the printerCombo field as well
     * as returning the combo, and the constructor's loading step relies on that field.
     */
    private Component createPrinterCombo() {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        List<String> printers = new ArrayList<String>();
        for (PrintService service : services) {
            printers.add(service.getName());
        }
        printers.add("Save as PDF");
        printerCombo = new JComboBox<String>(printers.toArray(new String[printers.size()]));
        printerCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Fires for the deselected and then the selected entry, so the model briefly
                // receives the old printer name before the new one.
                model.setPrinterName(event.getItem().toString());
            }
        });
        printerCombo.setBorder(BorderFactory.createEmptyBorder());
        return printerCombo;

    }

}

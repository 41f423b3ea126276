/*
 * Runs a Swing form that adds or edits a jurisdiction record with id, name, IFA, country and road
 * tax. Each field's key-release or item-change handler calls a validate method, which writes its
 * failure text into the shared msg field. The handler shows that text in the field's validation
 * label, and for id, name, IFA and country it compares the input against every jurisdiction
 * JurisdictionDAOImpl returns, marking matches "Already Taken". Any failing handler disables the
 * save button, and only checkFinalValidation enables it again, once all five validation labels are
 * empty. Saving or updating goes to JurisdictionUIHelper, chosen by addUpdateFlag, and its
 * returned message is shown before the frame closes.
 */
package dpu.ui.common;

import dpu.Validations;
import dpu.beans.admin.CountryBean;
import dpu.beans.admin.JurisdictionBean;
import dpu.dao.admin.CountryDAO;
import dpu.dao.admin.JurisdictionDAO;
import dpu.dao.admin.impl.CountryDAOImpl;
import dpu.dao.admin.impl.JurisdictionDAOImpl;
import dpu.ui.common.helper.JurisdictionUIHelper;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * The form has two modes: the no-argument constructor opens it for adding and the bean constructor
 * opens it for updating. The component fields are static, so every instance shares them, and each
 * new frame's initComponents points them at that frame's components.
 */
public class AddJurisdictionFrame extends javax.swing.JFrame {

    /**
     * Holds the failure text written by the validate methods, which write it only on failure. Read
     * it only right after a validate call returns false, or it may hold a stale message.
     */
    String msg = "";
    JurisdictionUIHelper jurisdictionUI = null;
    /**
     * Set to "update" only by the bean constructor; the save handler checks this value to choose
     * update over save.
     */
    String addUpdateFlag = "";
    /**
     * Null in add mode, which is how isRecordBeingUpdated tells the two modes apart.
     */
    JurisdictionBean jurisdictionBean;
    CountryDAO countryDAO = null;
    /**
     * Static, so it holds the list loaded by the most recent add-mode frame. Index i in this list
     * matches drop-down index i + 1, because of the "Select" entry.
     */
    public static List<CountryBean> lstCountries = null;

    /**
     * initComponents must run first, because it creates the combo box that fillCountryDropDown
     * fills and the labels that fillLabel writes. Save starts disabled until the fields pass.
     */
    public AddJurisdictionFrame() {
        initComponents();
        setLocationRelativeTo(null);
        countryDAO = new CountryDAOImpl();
        fillCountryDropDown();
        jurisdictionUI = new JurisdictionUIHelper();
        btnSaveAddJurisdiction.setEnabled(false);
        // Sets each validation label to a single space rather than an empty string, so
        // checkFinalValidation treats every field as not yet passed until its own handler clears
        // the label.
        fillLabel();
    }

    /**
     * Appends country names after the "Select" entry in list order. That keeps the index offset of
     * one that the country handler relies on.
     */
    private void fillCountryDropDown() {
        lstCountries = countryDAO.getAllCountries("");
        for(CountryBean countryBean : lstCountries)
        {
            ddlCountryAddJurisdiction.addItem(countryBean.getCountryName());
        }
    }
    /**
     * Update mode skips fillCountryDropDown and fillLabel, so countryDAO stays null and the
     * drop-down holds only "Select". The labels keep the empty text the JLabel constructor gives
     * them, and save is enabled at once.
     */
    public AddJurisdictionFrame(JurisdictionBean jurisdictionBean) {
        initComponents();
        jurisdictionUI = new JurisdictionUIHelper();
        this.jurisdictionBean = jurisdictionBean;
        setLocationRelativeTo(null);
        addUpdateFlag = "update";
        showRecord(jurisdictionBean);
        btnSaveAddJurisdiction.setText("Update");
        btnSaveAddJurisdiction.setEnabled(true);
    }

    private void fillLabel() {
        lblJurisdictionIdAddJurisdictionFrameValidation.setText(" ");
        lblJurisdictionNameAddJurisdictionFrameValidation.setText(" ");
        lblJurisdictionIFAAddJurisdictionFrameValidation.setText(" ");
        lblCountryAddJurisdictionFrameValidation.setText(" ");
        lblRoadTaxAddJurisdictionFrameValidation.setText(" ");
    }
    /**
     * Returns false and sets msg at the first failing check. The checks run in order: empty, then
     * Validations.hasNumerals, then Validations.hasSpace, then a number too large for an int. Only
     * the first failure's message is kept.
     */
    public boolean validateJurisdictionId(String jurisdictionId) {
        if (Validations.isEmpty(jurisdictionId)) {
            msg = "Left Empty..!";
            return false;
        } else if (Validations.hasNumerals(jurisdictionId)) {
            msg = "Only Numerics Allowed..!";
            return false;
        } else if (Validations.hasSpace(jurisdictionId)) {
            msg = "Space Not Allowed..!";
            return false;
        }
        try {
            // The parse result is discarded; the call only checks range. For example, "2147483648"
            // passes the earlier checks, then throws here and gives "Invalid Value..!".
            Integer.parseInt(jurisdictionId.trim());
        } catch (NumberFormatException e) {
            msg = "Invalid Value..!";
            return false;
        }
        return true;
    }

    /**
     * Uses the same first-failure-wins order as the id check: empty, then hasAlphabets, then
     * hasSpace. There is no numeric parse, and uniqueness is checked by the key handler.
     */
    public boolean validateJurisdictionName(String jurisdictionName) {
        if (Validations.isEmpty(jurisdictionName)) {
            msg = "Left Empty..!";
            return false;
        } else if (Validations.hasAlphabets(jurisdictionName)) {
            msg = "Only Alphabets Allowed..!";
            return false;
        } else if (Validations.hasSpace(jurisdictionName)) {
            msg = "Space Not Allowed..!";
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked here; the key handler checks for duplicate IFA values.
     */
    public boolean validateJurisdictionIFA(String jurisdictionIFA) {
        if (Validations.isEmpty(jurisdictionIFA)) {
            msg = "Left Empty..!";
            return false;
        }
        return true;
    }

    /**
     * Fails when Validations.checkDropDown returns true for the selected item's text, and in that
     * case msg asks for a choice.
     */
    public boolean validateJurisdictionCountry(String country) {
        if (Validations.checkDropDown(country)) {
            msg = "Choose any option..";
            return false;
        }
        return true;
    }
    
    /**
     * Road tax is checked for emptiness and then with hasDecimals. It is never parsed or compared
     * against stored rows.
     */
    public boolean validateJurisdictionRoadTax(String roadTax) {
        if (Validations.isEmpty(roadTax)) {
            msg = "Left Empty..!";
            return false;
        } else if (Validations.hasDecimals(roadTax)) {
            msg = "Invalid Value..!";
            return false;
        }
        return true;
    }

    /**
     * Copies only the id and name into the form; the IFA, country and road tax inputs stay as
     * initComponents left them.
     */
    public void showRecord(JurisdictionBean jurisdictionBean) {
        txtJurisdictionIdAddJurisdiction.setText(String.valueOf(jurisdictionBean.getJurisdictionId()));
        txtJurisdictionNameAddJurisdiction.setText(jurisdictionBean.getJurisdictionName());
    }
    
    /**
     * Only ever enables the button; disabling is left to each handler, so a field that fails later
     * still turns save off.
     */
    public void checkFinalValidation()
    {
        // The labels must be exactly empty, so a single space from fillLabel counts as not passed.
        // For example, after a valid id is typed in add mode, the four other labels still hold " "
        // and save stays disabled.
        if(lblJurisdictionIdAddJurisdictionFrameValidation.getText().equals("") && lblJurisdictionNameAddJurisdictionFrameValidation.getText().equals("") && lblJurisdictionIFAAddJurisdictionFrameValidation.getText().equals("") && lblCountryAddJurisdictionFrameValidation.getText().equals("") && lblRoadTaxAddJurisdictionFrameValidation.getText().equals(""))
        {
            btnSaveAddJurisdiction.setEnabled(true);
        }
    }

    /**
     * In update mode, the stored row of the record being edited is not another jurisdiction, so
     * the "Already Taken" checks skip it.
     */
    private boolean isRecordBeingUpdated(JurisdictionBean row)
    {
        // In add mode jurisdictionBean is null and this returns false, so no stored row is
        // skipped.
        return jurisdictionBean != null && row.getJurisdictionId() == jurisdictionBean.getJurisdictionId();
    }

    /**
     * Builds every component, wires the listeners to the handler methods below, and lays out the
     * frame.
     */
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        txtJurisdictionIdAddJurisdiction = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        txtJurisdictionNameAddJurisdiction = new javax.swing.JTextField();
        btnSaveAddJurisdiction = new javax.swing.JButton();
        btnCancelAddJurisdiction = new javax.swing.JButton();
        lblJurisdictionIdAddJurisdictionFrameValidation = new javax.swing.JLabel();
        lblJurisdictionNameAddJurisdictionFrameValidation = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        txtJurisdictionIFAAddJurisdiction = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        ddlCountryAddJurisdiction = new javax.swing.JComboBox<>();
        jLabel3 = new javax.swing.JLabel();
        txtRoadTaxAddJurisdiction = new javax.swing.JTextField();
        lblJurisdictionIFAAddJurisdictionFrameValidation = new javax.swing.JLabel();
        lblCountryAddJurisdictionFrameValidation = new javax.swing.JLabel();
        lblRoadTaxAddJurisdictionFrameValidation = new javax.swing.JLabel();

        // Closing this window closes only the form; main, where it is the only window, ends the
        // program on close.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Add Jurisdiction");

        jLabel1.setText("Jurisdiction Id");

        // Pressing Enter in a text field goes to an empty action handler; all validation runs on
        // key release instead.
        txtJurisdictionIdAddJurisdiction.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtJurisdictionIdAddJurisdictionActionPerformed(evt);
            }
        });
        txtJurisdictionIdAddJurisdiction.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtJurisdictionIdAddJurisdictionKeyReleased(evt);
            }
        });

        jLabel8.setText("Jurisdiction Name");

        txtJurisdictionNameAddJurisdiction.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtJurisdictionNameAddJurisdictionActionPerformed(evt);
            }
        });
        txtJurisdictionNameAddJurisdiction.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtJurisdictionNameAddJurisdictionKeyReleased(evt);
            }
        });

        btnSaveAddJurisdiction.setText("Save");
        btnSaveAddJurisdiction.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveAddJurisdictionActionPerformed(evt);
            }
        });

        btnCancelAddJurisdiction.setText("Cancel");
        btnCancelAddJurisdiction.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelAddJurisdictionActionPerformed(evt);
            }
        });

        jLabel9.setText("Jurisdiction IFA");

        txtJurisdictionIFAAddJurisdiction.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtJurisdictionIFAAddJurisdictionActionPerformed(evt);
            }
        });
        txtJurisdictionIFAAddJurisdiction.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtJurisdictionIFAAddJurisdictionKeyReleased(evt);
            }
        });

        jLabel2.setText("Country");

        // Index 0 is the "Select" placeholder; fillCountryDropDown appends the real countries
        // after it.
        ddlCountryAddJurisdiction.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Select" }));
        // Swing sends an ItemEvent for both the deselected and the selected item, so the country
        // handler runs twice for each change of selection.
        ddlCountryAddJurisdiction.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                ddlCountryAddJurisdictionItemStateChanged(evt);
            }
        });

        jLabel3.setText("Road Tax");

        txtRoadTaxAddJurisdiction.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtRoadTaxAddJurisdictionActionPerformed(evt);
            }
        });
        txtRoadTaxAddJurisdiction.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtRoadTaxAddJurisdictionKeyReleased(evt);
            }
        });

        // Horizontally the form has three columns: the prompt labels after a 121-pixel gap, then a
        // 30-pixel gap before the inputs, then validation labels 128 pixels wide. The buttons sit
        // on their own row.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(121, 121, 121)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jLabel8, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel9)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3)
                            .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(30, 30, 30)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(txtRoadTaxAddJurisdiction)
                            .addComponent(txtJurisdictionIFAAddJurisdiction, javax.swing.GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE)
                            .addComponent(txtJurisdictionNameAddJurisdiction)
                            .addComponent(txtJurisdictionIdAddJurisdiction, javax.swing.GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE)
                            .addComponent(ddlCountryAddJurisdiction, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 17, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btnSaveAddJurisdiction, javax.swing.GroupLayout.PREFERRED_SIZE, 119, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btnCancelAddJurisdiction, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lblJurisdictionIdAddJurisdictionFrameValidation, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblJurisdictionNameAddJurisdictionFrameValidation, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblJurisdictionIFAAddJurisdictionFrameValidation, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblCountryAddJurisdictionFrameValidation, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 1, Short.MAX_VALUE))
                    .addComponent(lblRoadTaxAddJurisdictionFrameValidation, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Gives the Save and Cancel buttons the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {btnCancelAddJurisdiction, btnSaveAddJurisdiction});

        // Vertically there is one row per field, with the prompt, input and validation label
        // aligned on their baseline, and an 18-pixel gap before the button row.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(lblJurisdictionIdAddJurisdictionFrameValidation, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(txtJurisdictionIdAddJurisdiction, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(txtJurisdictionNameAddJurisdiction, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblJurisdictionNameAddJurisdictionFrameValidation, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel9)
                        .addComponent(txtJurisdictionIFAAddJurisdiction, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(lblJurisdictionIFAAddJurisdictionFrameValidation, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(ddlCountryAddJurisdiction, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblCountryAddJurisdictionFrameValidation, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(txtRoadTaxAddJurisdiction, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblRoadTaxAddJurisdictionFrameValidation, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnSaveAddJurisdiction)
                    .addComponent(btnCancelAddJurisdiction))
                .addGap(0, 21, Short.MAX_VALUE))
        );

        // Sizes the frame to the preferred sizes the layout gives.
        pack();
    }

    /**
     * Enter in the id field does nothing here; the key-release handler does the checking.
     */
    private void txtJurisdictionIdAddJurisdictionActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void btnCancelAddJurisdictionActionPerformed(java.awt.event.ActionEvent evt) {
        // The frame is disposed first, and then the helper is told to disable with true.
        dispose();
        jurisdictionUI.disable(true);
    }

    private void btnSaveAddJurisdictionActionPerformed(java.awt.event.ActionEvent evt) {
        // This local msg hides the field of the same name, so the save or update result never
        // overwrites the validation text.
        String msg = "";

        if (addUpdateFlag.equals("update")) {

            msg = jurisdictionUI.update();
        } else {
            msg = jurisdictionUI.save();
        }

        // With a null parent the modal dialog centers on the screen and blocks until dismissed.
        // The frame is then disposed whether the helper reported success or not.
        JOptionPane.showMessageDialog(null, msg);

        dispose();
    }

    private void txtJurisdictionIdAddJurisdictionKeyReleased(java.awt.event.KeyEvent evt) {
        // A fresh DAO fetches every jurisdiction on each key release, before the try, so only
        // failures after the fetch are caught and printed.
        JurisdictionDAO jurisdictionDAO = new JurisdictionDAOImpl();
        List<JurisdictionBean> lstJurisdictions= jurisdictionDAO.getAllJurisdictions("");
        try {
            if (validateJurisdictionId(txtJurisdictionIdAddJurisdiction.getText())) {
                // The label is cleared before the scan, so a matching row can still replace the
                // empty text with "Already Taken".
                lblJurisdictionIdAddJurisdictionFrameValidation.setText("");
                for(JurisdictionBean jurisdictionBean : lstJurisdictions)
                {
                    // The field is parsed with Integer.parseInt on trimmed text, which
                    // validateJurisdictionId has already parsed once. The loop does not break, so
                    // every row is compared.
                    if(jurisdictionBean.getJurisdictionId() == Integer.parseInt(txtJurisdictionIdAddJurisdiction.getText().trim()) && !isRecordBeingUpdated(jurisdictionBean))
                    {
                        lblJurisdictionIdAddJurisdictionFrameValidation.setText("Already Taken");
                        btnSaveAddJurisdiction.setEnabled(false);
                    }
                }
            } 
            else 
            {
                lblJurisdictionIdAddJurisdictionFrameValidation.setText(msg);
                btnSaveAddJurisdiction.setEnabled(false);
            }
            // Runs on both branches, but any "Already Taken" or failure text leaves a label
            // non-empty, so save stays disabled.
            checkFinalValidation();

        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Works like the id handler, comparing the trimmed input to each stored name with a
     * case-sensitive equals.
     */
    private void txtJurisdictionNameAddJurisdictionKeyReleased(java.awt.event.KeyEvent evt) {
        JurisdictionDAO jurisdictionDAO = new JurisdictionDAOImpl();
        List<JurisdictionBean> lstJurisdictions= jurisdictionDAO.getAllJurisdictions("");
        try {
            if (validateJurisdictionName((txtJurisdictionNameAddJurisdiction.getText()))) {
                lblJurisdictionNameAddJurisdictionFrameValidation.setText("");
                for(JurisdictionBean jurisdictionBean : lstJurisdictions)
                {
                    // Only the input is trimmed, so a stored name with surrounding spaces never
                    // matches. In update mode the record being edited is skipped.
                    if(jurisdictionBean.getJurisdictionName().equals(txtJurisdictionNameAddJurisdiction.getText().trim()) && !isRecordBeingUpdated(jurisdictionBean))
                    {
                        lblJurisdictionNameAddJurisdictionFrameValidation.setText("Already Taken");
                        btnSaveAddJurisdiction.setEnabled(false);
                    }
                }
            } 
            else 
            {
                lblJurisdictionNameAddJurisdictionFrameValidation.setText(msg);
                btnSaveAddJurisdiction.setEnabled(false);
            }
            checkFinalValidation();

        } catch (Exception e) {
            System.out.println(e);
        }
    }

    private void txtJurisdictionNameAddJurisdictionActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void txtJurisdictionIFAAddJurisdictionActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Works like the name handler, comparing the trimmed IFA text to each stored IFA value.
     */
    private void txtJurisdictionIFAAddJurisdictionKeyReleased(java.awt.event.KeyEvent evt) {
        JurisdictionDAO jurisdictionDAO = new JurisdictionDAOImpl();
        List<JurisdictionBean> lstJurisdictions= jurisdictionDAO.getAllJurisdictions("");
        try {
            if (validateJurisdictionIFA((txtJurisdictionIFAAddJurisdiction.getText()))) {
                lblJurisdictionIFAAddJurisdictionFrameValidation.setText("");
                for(JurisdictionBean jurisdictionBean : lstJurisdictions)
                {
                    // If a stored row's IFA is null, equals is called on null and throws
                    // NullPointerException, which the catch below prints.
                    if(jurisdictionBean.getIFAJurisdiction().equals(txtJurisdictionIFAAddJurisdiction.getText().trim()) && !isRecordBeingUpdated(jurisdictionBean))
                    {
                        lblJurisdictionIFAAddJurisdictionFrameValidation.setText("Already Taken");
                        btnSaveAddJurisdiction.setEnabled(false);
                    }
                }
            } 
            else 
            {
                lblJurisdictionIFAAddJurisdictionFrameValidation.setText(msg);
                btnSaveAddJurisdiction.setEnabled(false);
            }
            checkFinalValidation();

        } catch (Exception e) {
            System.out.println(e);
        }
    }

    private void txtRoadTaxAddJurisdictionActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Road tax has no duplicate check and makes no DAO call: the label is cleared, then set to msg
     * only if validation fails.
     */
    private void txtRoadTaxAddJurisdictionKeyReleased(java.awt.event.KeyEvent evt) {
        try
        {
            lblRoadTaxAddJurisdictionFrameValidation.setText("");
            if (! validateJurisdictionRoadTax((txtRoadTaxAddJurisdiction.getText()))) 
            {
                lblRoadTaxAddJurisdictionFrameValidation.setText(msg);
                btnSaveAddJurisdiction.setEnabled(false);
            } 
            checkFinalValidation();

        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Runs on each item event; it checks the selection and then looks for any stored jurisdiction
     * with the same country id.
     */
    private void ddlCountryAddJurisdictionItemStateChanged(java.awt.event.ItemEvent evt) {
        JurisdictionDAO jurisdictionDAO = new JurisdictionDAOImpl();
        List<JurisdictionBean> lstJurisdictions= jurisdictionDAO.getAllJurisdictions("");
        try {
            // The selected item is converted to text so Validations.checkDropDown can test it, for
            // example against the "Select" entry.
            if (validateJurisdictionCountry(ddlCountryAddJurisdiction.getSelectedItem().toString())) {
                lblCountryAddJurisdictionFrameValidation.setText("");
                for(JurisdictionBean jurisdictionBean : lstJurisdictions)
                {
                    // index 0 of the drop-down is the "Select" placeholder
                    if(jurisdictionBean.getCountryId() == lstCountries.get(ddlCountryAddJurisdiction.getSelectedIndex() - 1).getCountryId())
                    {
                        lblCountryAddJurisdictionFrameValidation.setText("Already Taken");
                        btnSaveAddJurisdiction.setEnabled(false);
                        // The scan stops at the first match. Unlike the other duplicate checks,
                        // isRecordBeingUpdated is not consulted here.
                        break;
                    }
                }
            } 
            else 
            {
                lblCountryAddJurisdictionFrameValidation.setText(msg);
                btnSaveAddJurisdiction.setEnabled(false);
            }
            checkFinalValidation();

        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        try {
            // Uses Nimbus if it is installed; if no entry matches, the loop ends and the default
            // look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each look-and-feel failure is logged as SEVERE and startup goes on, so the form
            // still opens with the default look.
            java.util.logging.Logger.getLogger(AddJurisdictionFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(AddJurisdictionFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(AddJurisdictionFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(AddJurisdictionFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The frame is built inside invokeLater, so its components are created on the
                // event dispatch thread.
                AddJurisdictionFrame frame = new AddJurisdictionFrame();
                frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
                frame.setVisible(true);
            }
        });
    }

    // Variables declaration
    public static javax.swing.JButton btnCancelAddJurisdiction;
    /**
     * Public and static, so any code can reach the last-built frame's save button through the
     * class, and it can be enabled or disabled from outside the handlers.
     */
    public static javax.swing.JButton btnSaveAddJurisdiction;
    public static javax.swing.JComboBox<String> ddlCountryAddJurisdiction;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JLabel lblCountryAddJurisdictionFrameValidation;
    private javax.swing.JLabel lblJurisdictionIFAAddJurisdictionFrameValidation;
    private javax.swing.JLabel lblJurisdictionIdAddJurisdictionFrameValidation;
    private javax.swing.JLabel lblJurisdictionNameAddJurisdictionFrameValidation;
    private javax.swing.JLabel lblRoadTaxAddJurisdictionFrameValidation;
    public static javax.swing.JTextField txtJurisdictionIFAAddJurisdiction;
    public static javax.swing.JTextField txtJurisdictionIdAddJurisdiction;
    public static javax.swing.JTextField txtJurisdictionNameAddJurisdiction;
    public static javax.swing.JTextField txtRoadTaxAddJurisdiction;
}

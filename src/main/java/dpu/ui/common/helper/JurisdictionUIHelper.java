package dpu.ui.common.helper;

import dpu.beans.admin.JurisdictionBean;
import dpu.dao.admin.JurisdictionDAO;
import dpu.dao.admin.impl.JurisdictionDAOImpl;
import dpu.ui.common.AddJurisdictionFrame;

/**
 * Carries the jurisdiction form's fields to the database and answers with the message the form
 * shows.
 */
public class JurisdictionUIHelper {

    JurisdictionDAO jurisdictionDAO = new JurisdictionDAOImpl();

    public String save() {
        try {
            if (jurisdictionDAO.addJurisdiction(readForm()) == 1) {
                return "Jurisdiction Saved Successfully";
            }
        } catch (RuntimeException e) {
            System.out.println(e);
        }
        return "Jurisdiction Not Saved";
    }

    public String update() {
        try {
            if (jurisdictionDAO.updateJurisdiction(readForm()) == 1) {
                return "Jurisdiction Updated Successfully";
            }
        } catch (RuntimeException e) {
            System.out.println(e);
        }
        return "Jurisdiction Not Updated";
    }

    /**
     * Switches the form's Save button off when true, on when false.
     */
    public void disable(boolean flag) {
        AddJurisdictionFrame.btnSaveAddJurisdiction.setEnabled(!flag);
    }

    /**
     * The country is 0 while the drop-down shows its "Select" placeholder.
     */
    private JurisdictionBean readForm() {
        JurisdictionBean jurisdictionBean = new JurisdictionBean();
        jurisdictionBean.setJurisdictionId(Integer.parseInt(AddJurisdictionFrame.txtJurisdictionIdAddJurisdiction.getText().trim()));
        jurisdictionBean.setJurisdictionName(AddJurisdictionFrame.txtJurisdictionNameAddJurisdiction.getText().trim());
        jurisdictionBean.setIFAJurisdiction(AddJurisdictionFrame.txtJurisdictionIFAAddJurisdiction.getText().trim());
        int index = AddJurisdictionFrame.ddlCountryAddJurisdiction.getSelectedIndex();
        if (index > 0) {
            jurisdictionBean.setCountryId(AddJurisdictionFrame.lstCountries.get(index - 1).getCountryId());
        }
        jurisdictionBean.setRoadTax(Double.parseDouble(AddJurisdictionFrame.txtRoadTaxAddJurisdiction.getText().trim()));
        return jurisdictionBean;
    }
}

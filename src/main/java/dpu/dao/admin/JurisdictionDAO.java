package dpu.dao.admin;

import dpu.beans.admin.JurisdictionBean;

import java.util.List;

public interface JurisdictionDAO {

    /**
     * Jurisdictions whose name contains the given text, in id order; "" gives them all.
     */
    List<JurisdictionBean> getAllJurisdictions(String jurisdictionName);

    /**
     * Returns the number of rows stored.
     */
    int addJurisdiction(JurisdictionBean jurisdictionBean);

    /**
     * Writes the bean to the row of its id; a country id of 0 keeps the row's country. Returns the
     * number of rows changed.
     */
    int updateJurisdiction(JurisdictionBean jurisdictionBean);
}

package dpu.dao.admin;

import dpu.beans.admin.CountryBean;

import java.util.List;

public interface CountryDAO {

    /**
     * Countries whose name contains the given text, in id order; "" gives them all.
     */
    List<CountryBean> getAllCountries(String countryName);
}

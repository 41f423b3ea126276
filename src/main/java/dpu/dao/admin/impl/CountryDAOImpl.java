/*
 * Looks up countries by a piece of their name. Each call opens its own connection through
 * DBConnection and wraps the text in % wildcards for a LIKE query. Each row becomes a CountryBean,
 * and the list is in id order. On a database error the exception is printed and the call returns
 * whatever rows were read so far.
 */
package dpu.dao.admin.impl;

import dpu.beans.admin.CountryBean;
import dpu.dao.admin.CountryDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CountryDAOImpl implements CountryDAO {

    @Override
    public List<CountryBean> getAllCountries(String countryName) {
        List<CountryBean> lstCountries = new ArrayList<>();
        try (Connection connection = DBConnection.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT country_id, country_name FROM country WHERE country_name LIKE ? ORDER BY country_id")) {
            // For "" the pattern is "%%", which matches every non-null name, and a null argument
            // becomes the text "null". A % or _ in the input also acts as a wildcard.
            statement.setString(1, "%" + countryName + "%");
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    CountryBean countryBean = new CountryBean();
                    countryBean.setCountryId(rs.getInt("country_id"));
                    countryBean.setCountryName(rs.getString("country_name"));
                    lstCountries.add(countryBean);
                }
            }
        } catch (SQLException e) {
            System.out.println(e);
        }
        return lstCountries;
    }
}

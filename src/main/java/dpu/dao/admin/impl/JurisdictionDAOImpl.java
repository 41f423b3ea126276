/*
 * Reads, inserts and updates rows of the jurisdiction table as JurisdictionBean values. Each
 * method opens a fresh connection through DBConnection, and try-with-resources closes it, the
 * statement and any result set before the method returns. No SQLException reaches the caller: it
 * is printed, the search returns the rows read so far, and the writes return 0. So a failed write
 * and a write that matched nothing look alike.
 */
package dpu.dao.admin.impl;

import dpu.beans.admin.JurisdictionBean;
import dpu.dao.admin.JurisdictionDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class JurisdictionDAOImpl implements JurisdictionDAO {

    @Override
    public List<JurisdictionBean> getAllJurisdictions(String jurisdictionName) {
        List<JurisdictionBean> lstJurisdictions = new ArrayList<>();
        try (Connection connection = DBConnection.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT jurisdiction_id, jurisdiction_name, ifa_jurisdiction, country_id, road_tax"
                     + " FROM jurisdiction WHERE jurisdiction_name LIKE ? ORDER BY jurisdiction_id")) {
            // This is the same match as the country search: "" matches every non-null name, and a
            // % or _ in the input acts as a wildcard.
            statement.setString(1, "%" + jurisdictionName + "%");
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    JurisdictionBean jurisdictionBean = new JurisdictionBean();
                    jurisdictionBean.setJurisdictionId(rs.getInt("jurisdiction_id"));
                    jurisdictionBean.setJurisdictionName(rs.getString("jurisdiction_name"));
                    jurisdictionBean.setIFAJurisdiction(rs.getString("ifa_jurisdiction"));
                    // getInt gives 0 for a NULL country_id. If such a bean is passed back to
                    // updateJurisdiction, the row keeps its stored country.
                    jurisdictionBean.setCountryId(rs.getInt("country_id"));
                    jurisdictionBean.setRoadTax(rs.getDouble("road_tax"));
                    lstJurisdictions.add(jurisdictionBean);
                }
            }
        } catch (SQLException e) {
            System.out.println(e);
        }
        return lstJurisdictions;
    }

    @Override
    public int addJurisdiction(JurisdictionBean jurisdictionBean) {
        try (Connection connection = DBConnection.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "INSERT INTO jurisdiction (jurisdiction_id, jurisdiction_name, ifa_jurisdiction, country_id, road_tax)"
                     + " VALUES (?, ?, ?, ?, ?)")) {
            // The caller supplies the id; this insert does not generate one.
            statement.setInt(1, jurisdictionBean.getJurisdictionId());
            statement.setString(2, jurisdictionBean.getJurisdictionName());
            statement.setString(3, jurisdictionBean.getIFAJurisdiction());
            statement.setInt(4, jurisdictionBean.getCountryId());
            statement.setDouble(5, jurisdictionBean.getRoadTax());
            return statement.executeUpdate();
        } catch (SQLException e) {
            System.out.println(e);
            return 0;
        }
    }

    @Override
    public int updateJurisdiction(JurisdictionBean jurisdictionBean) {
        try (Connection connection = DBConnection.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "UPDATE jurisdiction SET jurisdiction_name = ?, ifa_jurisdiction = ?,"
                     + " country_id = COALESCE(?, country_id), road_tax = ? WHERE jurisdiction_id = ?")) {
            statement.setString(1, jurisdictionBean.getJurisdictionName());
            statement.setString(2, jurisdictionBean.getIFAJurisdiction());
            // A country id of 0 binds NULL, and COALESCE(NULL, country_id) keeps the stored value.
            // For example, bean country 0 on a row with country 3 leaves 3, while bean country 5
            // sets 5.
            if (jurisdictionBean.getCountryId() == 0) {
                statement.setNull(3, Types.INTEGER);
            } else {
                statement.setInt(3, jurisdictionBean.getCountryId());
            }
            // Name, IFAJurisdiction and road tax have no such guard and always overwrite the row.
            statement.setDouble(4, jurisdictionBean.getRoadTax());
            statement.setInt(5, jurisdictionBean.getJurisdictionId());
            // Returns 0 when no row has the id.
            return statement.executeUpdate();
        } catch (SQLException e) {
            System.out.println(e);
            return 0;
        }
    }
}

/*
 * Holds one country's id and name as CountryDAOImpl reads them from the country table, with plain
 * getters and setters and no checks.
 */
package dpu.beans.admin;

public class CountryBean {

    private int countryId;
    private String countryName;

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}

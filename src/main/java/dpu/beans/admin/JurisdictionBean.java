/*
 * Carries one jurisdiction row between callers and the jurisdiction table: its id, name,
 * IFAJurisdiction text, owning country id and road tax, each set and read without checks.
 */
package dpu.beans.admin;

public class JurisdictionBean {

    private int jurisdictionId;
    private String jurisdictionName;
    private String IFAJurisdiction;
    /**
     * A value of 0, the int default, tells updateJurisdiction to keep the row's stored country
     * rather than overwrite it.
     */
    private int countryId;
    /**
     * Written with setDouble and read with getDouble.
     */
    private double roadTax;

    public int getJurisdictionId() {
        return jurisdictionId;
    }

    public void setJurisdictionId(int jurisdictionId) {
        this.jurisdictionId = jurisdictionId;
    }

    public String getJurisdictionName() {
        return jurisdictionName;
    }

    public void setJurisdictionName(String jurisdictionName) {
        this.jurisdictionName = jurisdictionName;
    }

    public String getIFAJurisdiction() {
        return IFAJurisdiction;
    }

    public void setIFAJurisdiction(String IFAJurisdiction) {
        this.IFAJurisdiction = IFAJurisdiction;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public double getRoadTax() {
        return roadTax;
    }

    public void setRoadTax(double roadTax) {
        this.roadTax = roadTax;
    }
}

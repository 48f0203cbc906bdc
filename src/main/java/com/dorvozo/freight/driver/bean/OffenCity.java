/*
 * Holds a city the driver often uses: an entry id, province name, city name and province id.
 * Equality and hashing use only the two names, so two entries with different ids but the same
 * province and city collapse into one inside a HashSet or HashMap.
 */
package com.dorvozo.freight.driver.bean;

public class OffenCity {
    private String offenId;
    private String offen_province;

    public String getOffen_province_id() {
        return offen_province_id;
    }

    public void setOffen_province_id(String offen_province_id) {
        this.offen_province_id = offen_province_id;
    }

    private String offen_city;
    private String offen_province_id;

    /**
     * Leaves every field null; equals and hashCode read the city and province names, so set both
     * before comparing or hashing.
     */
    public OffenCity() {
    }

    public OffenCity(String offenId, String offen_province, String offen_city,String offen_province_id) {
        this.offenId = offenId;
        this.offen_province = offen_province;
        this.offen_city = offen_city;
        this.offen_province_id = offen_province_id;
    }

    public String getOffenId() {
        return offenId;
    }

    public void setOffenId(String offenId) {
        this.offenId = offenId;
    }

    public String getOffen_province() {
        return offen_province;
    }

    public void setOffen_province(String offen_province) {
        this.offen_province = offen_province;
    }

    public String getOffen_city() {
        return offen_city;
    }

    public void setOffen_city(String offen_city) {
        this.offen_city = offen_city;
    }

    @Override
    public boolean equals(Object o) {
        // The argument is cast straight to OffenCity, so it must be an OffenCity and its city and
        // province names must be non-null for the name comparison to run.
        OffenCity offenCity = (OffenCity) o;

        // Two entries count as equal when city and province names match, whatever their ids;
        // hashCode below is made from the same names, so hash-based collections agree.
        if (offenCity.getOffen_city().equals(this.getOffen_city()) && offenCity.getOffen_province().equals(this.getOffen_province())) {
            return true;
        }
        // When the names differ, this falls back to Object identity, which is false for two
        // distinct objects.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Ids play no part, so an entry keeps the same hash when only its id or province id
        // changes.
        return 31 * offen_city.hashCode() + offen_province.hashCode();
    }
}

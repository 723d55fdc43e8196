/*
 * Holds the details of one shared listing as nineteen String fields plus a String array of
 * pictures, each behind a plain getter and setter with no checks or conversion. Unlike
 * Property.fromJSON, nothing here turns "1" or "null" strings into booleans or empty values, so
 * callers get the raw text. toString builds a ClassPojo summary from most of the fields.
 */
package in.pm.android.model;

public class SharedPropDetailsRSVP {
    /**
     * Yes/no items such as lift, security, powerbackup and two_wheeler_parking are raw Strings, so
     * callers must compare the text themselves; numeric-looking values such as rent, deposit and
     * area also stay text until parsed.
     */
    private String HouseType, bhk, deposit, maintenance, Water_Supply, Bathrooms, TenantType, BathroomsType, area,
            two_wheeler_parking, floor, lift, propert_id, rent, facing, Furnished,security,fullammenities,powerbackup;
    /**
     * An array of pictures, unlike the single pic string in SharedProperty; getPic and setPic pass
     * the array reference itself, so changes made through either are seen by both.
     */
    private String[] pic;

    public String getHouseType() {
        return HouseType;
    }

    public void setHouseType(String HouseType) {
        this.HouseType = HouseType;
    }

    public String getBhk() {
        return bhk;
    }

    public void setBhk(String bhk) {
        this.bhk = bhk;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(String maintenance) {
        this.maintenance = maintenance;
    }

    public String getWater_Supply() {
        return Water_Supply;
    }

    public void setWater_Supply(String Water_Supply) {
        this.Water_Supply = Water_Supply;
    }

    public String getBathrooms() {
        return Bathrooms;
    }

    public void setBathrooms(String Bathrooms) {
        this.Bathrooms = Bathrooms;
    }

    public String getTenantType() {
        return TenantType;
    }

    public void setTenantType(String TenantType) {
        this.TenantType = TenantType;
    }

    public String getBathroomsType() {
        return BathroomsType;
    }

    public void setBathroomsType(String BathroomsType) {
        this.BathroomsType = BathroomsType;
    }

    public String[] getPic() {
        return pic;
    }

    public void setPic(String[] pic) {
        this.pic = pic;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getTwo_wheeler_parking() {
        return two_wheeler_parking;
    }

    public void setTwo_wheeler_parking(String two_wheeler_parking) {
        this.two_wheeler_parking = two_wheeler_parking;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getLift() {
        return lift;
    }

    public void setLift(String lift) {
        this.lift = lift;
    }

    public String getPropert_id() {
        return propert_id;
    }

    public void setPropert_id(String propert_id) {
        this.propert_id = propert_id;
    }

    public String getRent() {
        return rent;
    }

    public void setRent(String rent) {
        this.rent = rent;
    }

    public String getFacing() {
        return facing;
    }

    public void setFacing(String facing) {
        this.facing = facing;
    }

    public String getFurnished() {
        return Furnished;
    }

    public void setFurnished(String Furnished) {
        this.Furnished = Furnished;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getFullammenities() {
        return fullammenities;
    }

    public void setFullammenities(String fullammenities) {
        this.fullammenities = fullammenities;
    }

    public String getPowerbackup() {
        return powerbackup;
    }

    public void setPowerbackup(String powerbackup) {
        this.powerbackup = powerbackup;
    }

    @Override
    public String toString() {
        // Covers sixteen of the nineteen String fields plus pic; security, fullammenities and
        // powerbackup do not appear in the output.
        return "ClassPojo [HouseType = " + HouseType + ", bhk = " + bhk + ", deposit = " + deposit + ", maintenance = " + maintenance + ", Water_Supply = " + Water_Supply + ", Bathrooms = " + Bathrooms + ", TenantType = " + TenantType + ", BathroomsType = " + BathroomsType + ", pic = " + pic + ", area = " + area + ", two_wheeler_parking = " + two_wheeler_parking + ", floor = " + floor + ", lift = " + lift + ", propert_id = " + propert_id + ", rent = " + rent + ", facing = " + facing + ", Furnished = " + Furnished + "]";
    }
}

/*
 * Holds six String values for a shared listing: HouseType, bhk, deposit, propert_id, rent and pic.
 * Each has a plain getter and setter, with no parsing or checks.
 */
package in.pm.android.model;

public class SharedProperty {
    /**
     * pic here is a single String, unlike the String[] pic in SharedPropDetailsRSVP, and every
     * value, including rent and deposit, stays text.
     */
    private String HouseType, bhk, deposit, propert_id, rent, pic;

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Override
    public String toString() {
        // Prints all six fields in declaration order, each as "name = value", so a null field
        // shows as the text "null".
        return "ClassPojo [HouseType = " + HouseType + ", bhk = " + bhk + ", deposit = " + deposit + ", " +
                "propert_id = " + propert_id + ", rent = " + rent + ", pic = " + pic + "]";
    }
}

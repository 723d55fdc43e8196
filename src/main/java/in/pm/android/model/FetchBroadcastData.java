/*
 * Receives one row of the market feed reply exactly as sent, every value a string, with read-only
 * access. Its field names match Broadcast's, minus id, lat, lng and visible. Copying a row into
 * the local table is therefore a field-by-field transfer in which only the seven flags change
 * type.
 */
package in.pm.android.model;

/**
 * One market feed row. Every value is text: flags are "1"/"0", isShortlisted is "true"/"false".
 */
public class FetchBroadcastData {
    /**
     * The class has no setters or declared constructor, so these private fields can only be filled
     * by reflection, as a JSON binder does. Any key missing from the reply leaves its field null.
     */
    private String feedid;
    private String area;
    private String time;
    private String username;
    /**
     * rent, deposit, price and the other amounts are text. A missing key gives null rather than
     * the "" that Broadcast starts with, so a copy into Broadcast can carry nulls over.
     */
    private String rent;
    private String bhk;
    private String deposit;
    private String ppic;
    private String name;
    private String rating;
    private String postingDate;
    private String furnishing;
    private String facing;
    private String accomodationType;
    private String businessType;
    private String propertyType;
    private String city;
    private String floorSize;
    private String floor;
    private String price;
    private String ratePerSqft;
    private String powerBackup;
    private String description;
    private String vaastu;
    private String plotSize;
    private String phone;
    private String type;
    private String postingType;
    /**
     * Boolean.parseBoolean("1") returns false, so these "1"/"0" flags need a comparison with "1"
     * to become booleans. Among the flags, only isShortlisted suits parseBoolean.
     */
    private String carParking;
    private String twoWheelerParking;
    private String lift;
    private String security;
    /**
     * Spelt serventRoom to match the reply key; Broadcast keeps the same spelling for its column.
     */
    private String serventRoom;
    private String isBuiltUp;
    private String isShortlisted;

    public String getFeedid() {
        return feedid;
    }

    public String getArea() {
        return area;
    }

    public String getTime() {
        return time;
    }

    public String getUsername() {
        return username;
    }

    public String getRent() {
        return rent;
    }

    public String getBhk() {
        return bhk;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getPpic() {
        return ppic;
    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }

    public String getPostingDate() {
        return postingDate;
    }

    public String getFurnishing() {
        return furnishing;
    }

    public String getFacing() {
        return facing;
    }

    public String getAccomodationType() {
        return accomodationType;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public String getCity() {
        return city;
    }

    public String getFloorSize() {
        return floorSize;
    }

    public String getFloor() {
        return floor;
    }

    public String getPrice() {
        return price;
    }

    public String getRatePerSqft() {
        return ratePerSqft;
    }

    public String getPowerBackup() {
        return powerBackup;
    }

    public String getDescription() {
        return description;
    }

    public String getVaastu() {
        return vaastu;
    }

    public String getPlotSize() {
        return plotSize;
    }

    public String getPhone() {
        return phone;
    }

    public String getType() {
        return type;
    }

    public String getPostingType() {
        return postingType;
    }

    public String getCarParking() {
        return carParking;
    }

    public String getTwoWheelerParking() {
        return twoWheelerParking;
    }

    public String getLift() {
        return lift;
    }

    public String getSecurity() {
        return security;
    }

    public String getServentRoom() {
        return serventRoom;
    }

    public String getIsBuiltUp() {
        return isBuiltUp;
    }

    public String getIsShortlisted() {
        return isShortlisted;
    }

    /**
     * Concatenates every field and prints a null as "null", so a missing key shows up in the text.
     */
    @Override
    public String toString() {
        return "ClassPojo [feedid = " + feedid + ", area = " + area + ", time = " + time + ", username = " + username + ", rent = " + rent + ", bhk = " + bhk + ", deposit = " + deposit + ", ppic = " + ppic + ", name = " + name + ", rating = " + rating + ", postingDate = " + postingDate + ", furnishing = " + furnishing + ", facing = " + facing + ", accomodationType = " + accomodationType + ", businessType = " + businessType + ", propertyType = " + propertyType + ", city = " + city + ", floorSize = " + floorSize + ", floor = " + floor + ", price = " + price + ", ratePerSqft = " + ratePerSqft + ", powerBackup = " + powerBackup + ", description = " + description + ", vaastu = " + vaastu + ", plotSize = " + plotSize + ", phone = " + phone + ", type = " + type + ", postingType = " + postingType + ", carParking = " + carParking + ", twoWheelerParking = " + twoWheelerParking + ", lift = " + lift + ", security = " + security + ", serventRoom = " + serventRoom + ", isBuiltUp = " + isBuiltUp + ", isShortlisted = " + isShortlisted + "]";
    }
}

/*
 * Holds one market feed listing in two roles: a row of the local broadcast table and a JSON body.
 * Each field name is therefore both its column name and its JSON key, so renaming a field changes
 * both. Text values stay strings even where they hold numbers or coordinates, and the amenity
 * flags are booleans. FetchBroadcastData carries the same fields as text, but has no id, lat, lng
 * or visible.
 */
package in.pm.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite entity for the "broadcast" table (the cached market feed), also posted as JSON by
 * AddBroadcastFragment, so field names are the keys sent. Strings start as "" and visible as true.
 */
@DatabaseTable(tableName = "broadcast")
public class Broadcast implements Serializable {
    /**
     * ORMLite assigns this local key when the row is created. It is separate from feedid and stays
     * 0 on an object that has never been stored.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Kept as text but stored in an INTEGER column, so orderBy("feedid") sorts numerically.
     */
    @DatabaseField(columnDefinition = "INTEGER")
    private String feedid = "";

    /**
     * All of these are free text, so numbers such as rent, deposit or price must be parsed by the
     * reader. A value never received stays "" rather than null unless a setter passes null, so
     * checks on them test for emptiness.
     */
    @DatabaseField
    private String area = "", time = "", username = "", rent = "", bhk = "", deposit = "", ppic = "",
            name = "", rating = "", postingDate = "", furnishing = "", facing = "", accomodationType = "", businessType = "",
            propertyType = "", city = "", floorSize = "", floor = "", price = "", ratePerSqft = "", powerBackup = "",
            description = "", vaastu = "", plotSize = "", phone = "", type = "", postingType = "", lat = "",
            lng = "";

    /**
     * serventRoom is the key the feed replies with; its accessors are spelt "servant".
     */
    @DatabaseField
    private boolean carParking, twoWheelerParking, lift, security, serventRoom, isBuiltUp, isShortlisted;

    /**
     * It is stored as a column like the other flags. A row read back gets the stored value, not
     * this initializer.
     */
    @DatabaseField
    private boolean visible = true;

    /**
     * With the INTEGER column, SQLite stores numeric text such as "9" and "10" as integers, so an
     * ascending sort puts 9 before 10; plain text order would put "10" first. Text that is not a
     * number, including the default "", stays text and sorts after every integer.
     */
    public String getFeedid() {
        return feedid;
    }

    public void setFeedid(String feedid) {
        this.feedid = feedid;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRent() {
        return rent;
    }

    public void setRent(String rent) {
        this.rent = rent;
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

    public String getPpic() {
        return ppic;
    }

    public void setPpic(String ppic) {
        this.ppic = ppic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setPostingDate(String postingDate) {
        this.postingDate = postingDate;
    }

    public String getFurnishing() {
        return furnishing;
    }

    public void setFurnishing(String furnishing) {
        this.furnishing = furnishing;
    }

    public String getFacing() {
        return facing;
    }

    public void setFacing(String facing) {
        this.facing = facing;
    }

    public String getAccomodationType() {
        return accomodationType;
    }

    public void setAccomodationType(String accomodationType) {
        this.accomodationType = accomodationType;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFloorSize() {
        return floorSize;
    }

    public void setFloorSize(String floorSize) {
        this.floorSize = floorSize;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRatePerSqft() {
        return ratePerSqft;
    }

    public void setRatePerSqft(String ratePerSqft) {
        this.ratePerSqft = ratePerSqft;
    }

    public String getPowerBackup() {
        return powerBackup;
    }

    public void setPowerBackup(String powerBackup) {
        this.powerBackup = powerBackup;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVaastu() {
        return vaastu;
    }

    public void setVaastu(String vaastu) {
        this.vaastu = vaastu;
    }

    public String getPlotSize() {
        return plotSize;
    }

    public void setPlotSize(String plotSize) {
        this.plotSize = plotSize;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPostingType() {
        return postingType;
    }

    public void setPostingType(String postingType) {
        this.postingType = postingType;
    }

    /**
     * lat and lng are kept as text and have no counterpart in FetchBroadcastData. Using them as a
     * map position needs both parsed as doubles, and Double.parseDouble throws on the default "".
     */
    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    /**
     * Each amenity flag reads false until it is set, so a listing built without touching it
     * reports the amenity as absent.
     */
    public boolean isCarParking() {
        return carParking;
    }

    public void setCarParking(boolean carParking) {
        this.carParking = carParking;
    }

    public boolean isTwoWheelerParking() {
        return twoWheelerParking;
    }

    public void setTwoWheelerParking(boolean twoWheelerParking) {
        this.twoWheelerParking = twoWheelerParking;
    }

    public boolean isLift() {
        return lift;
    }

    public void setLift(boolean lift) {
        this.lift = lift;
    }

    public boolean isSecurity() {
        return security;
    }

    public void setSecurity(boolean security) {
        this.security = security;
    }

    /**
     * The accessor name and the field name are spelt differently. The field spelling is what
     * reaches the column and the JSON, so renaming the field to match would no longer line up with
     * feed replies or existing rows.
     */
    public boolean isServantRoom() {
        return serventRoom;
    }

    public void setServantRoom(boolean serventRoom) {
        this.serventRoom = serventRoom;
    }

    public boolean isBuiltUp() {
        return isBuiltUp;
    }

    public void setIsBuiltUp(boolean isBuiltUp) {
        this.isBuiltUp = isBuiltUp;
    }

    public boolean isShortlisted() {
        return isShortlisted;
    }

    public void setIsShortlisted(boolean isShortlisted) {
        this.isShortlisted = isShortlisted;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

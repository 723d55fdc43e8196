package in.pm.android.model;

/**
 * One market feed row. Every value is text: flags are "1"/"0", isShortlisted is "true"/"false".
 */
public class FetchBroadcastData {
    private String feedid;
    private String area;
    private String time;
    private String username;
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
    private String carParking;
    private String twoWheelerParking;
    private String lift;
    private String security;
    private String serventRoom;
    private String isBuiltUp;
    private String isShortlisted;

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

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPostingDate() {
        return postingDate;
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

    public String getCarParking() {
        return carParking;
    }

    public void setCarParking(String carParking) {
        this.carParking = carParking;
    }

    public String getTwoWheelerParking() {
        return twoWheelerParking;
    }

    public void setTwoWheelerParking(String twoWheelerParking) {
        this.twoWheelerParking = twoWheelerParking;
    }

    public String getLift() {
        return lift;
    }

    public void setLift(String lift) {
        this.lift = lift;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getServentRoom() {
        return serventRoom;
    }

    public void setServentRoom(String serventRoom) {
        this.serventRoom = serventRoom;
    }

    public String getIsBuiltUp() {
        return isBuiltUp;
    }

    public void setIsBuiltUp(String isBuiltUp) {
        this.isBuiltUp = isBuiltUp;
    }

    public String getIsShortlisted() {
        return isShortlisted;
    }

    public void setIsShortlisted(String isShortlisted) {
        this.isShortlisted = isShortlisted;
    }

    @Override
    public String toString() {
        return "ClassPojo [feedid = " + feedid + ", area = " + area + ", time = " + time + ", username = " + username + ", rent = " + rent + ", bhk = " + bhk + ", deposit = " + deposit + ", ppic = " + ppic + ", name = " + name + ", rating = " + rating + ", postingDate = " + postingDate + ", furnishing = " + furnishing + ", facing = " + facing + ", accomodationType = " + accomodationType + ", businessType = " + businessType + ", propertyType = " + propertyType + ", city = " + city + ", floorSize = " + floorSize + ", floor = " + floor + ", price = " + price + ", ratePerSqft = " + ratePerSqft + ", powerBackup = " + powerBackup + ", description = " + description + ", vaastu = " + vaastu + ", plotSize = " + plotSize + ", phone = " + phone + ", type = " + type + ", postingType = " + postingType + ", carParking = " + carParking + ", twoWheelerParking = " + twoWheelerParking + ", lift = " + lift + ", security = " + security + ", serventRoom = " + serventRoom + ", isBuiltUp = " + isBuiltUp + ", isShortlisted = " + isShortlisted + "]";
    }
}

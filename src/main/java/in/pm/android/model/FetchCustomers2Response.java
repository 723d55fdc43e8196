package in.pm.android.model;

/**
 * One customer in the fetchCustomers2 reply (a JSON array). status "0" means inactive.
 */
public class FetchCustomers2Response {
    private String customerName;
    private String contactNum;
    private String status;
    private String address;
    private String deposit;
    private String rent;
    private String propertyFor;
    private String houseSize;
    private String houseType;
    private String roommates;
    private String id;
    private String lat;
    private String lng;
    private String sharedBy;
    private String sharedByName;
    private String appointmentcount;
    private String appointmenttime;
    private String appointmentdate;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getContactNum() {
        return contactNum;
    }

    public void setContactNum(String contactNum) {
        this.contactNum = contactNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getRent() {
        return rent;
    }

    public void setRent(String rent) {
        this.rent = rent;
    }

    public String getPropertyFor() {
        return propertyFor;
    }

    public void setPropertyFor(String propertyFor) {
        this.propertyFor = propertyFor;
    }

    public String getHouseSize() {
        return houseSize;
    }

    public void setHouseSize(String houseSize) {
        this.houseSize = houseSize;
    }

    public String getHouseType() {
        return houseType;
    }

    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    public String getRoommates() {
        return roommates;
    }

    public void setRoommates(String roommates) {
        this.roommates = roommates;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getSharedBy() {
        return sharedBy;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }

    public String getSharedByName() {
        return sharedByName;
    }

    public void setSharedByName(String sharedByName) {
        this.sharedByName = sharedByName;
    }

    public String getAppointmentcount() {
        return appointmentcount;
    }

    public void setAppointmentcount(String appointmentcount) {
        this.appointmentcount = appointmentcount;
    }

    public String getAppointmenttime() {
        return appointmenttime;
    }

    public void setAppointmenttime(String appointmenttime) {
        this.appointmenttime = appointmenttime;
    }

    public String getAppointmentdate() {
        return appointmentdate;
    }

    public void setAppointmentdate(String appointmentdate) {
        this.appointmentdate = appointmentdate;
    }

    @Override
    public String toString() {
        return "ClassPojo [customerName = " + customerName + ", contactNum = " + contactNum + ", status = " + status + ", address = " + address + ", deposit = " + deposit + ", rent = " + rent + ", propertyFor = " + propertyFor + ", houseSize = " + houseSize + ", houseType = " + houseType + ", roommates = " + roommates + ", id = " + id + ", lat = " + lat + ", lng = " + lng + ", sharedBy = " + sharedBy + ", sharedByName = " + sharedByName + ", appointmentcount = " + appointmentcount + ", appointmenttime = " + appointmenttime + ", appointmentdate = " + appointmentdate + "]";
    }
}

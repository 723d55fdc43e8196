/*
 * Receives one customer of the fetchCustomers2 reply as strings only, with no setters. Each field
 * is filled by reflective JSON binding, and a missing key stays null. Besides contact and
 * requirement details, it carries who shared the customer and the appointment figures.
 */
package in.pm.android.model;

/**
 * One customer in the fetchCustomers2 reply (a JSON array). status "0" means inactive.
 */
public class FetchCustomers2Response {
    private String customerName;
    private String contactNum;
    /**
     * Because status is text, the test is "0".equals(status). Calling equals on a null status from
     * a missing key would throw.
     */
    private String status;
    private String address;
    private String deposit;
    private String rent;
    private String propertyFor;
    private String houseSize;
    private String houseType;
    private String roommates;
    private String id;
    /**
     * lat and lng are text and need parsing before use as coordinates. Double.parseDouble throws
     * on null or non-numeric text.
     */
    private String lat;
    private String lng;
    /**
     * sharedBy and sharedByName are separate keys. Each is null on its own when the reply omits
     * it.
     */
    private String sharedBy;
    private String sharedByName;
    /**
     * appointmentcount, appointmenttime and appointmentdate are text. The count must be parsed
     * before arithmetic, and Integer.parseInt fails on null or "".
     */
    private String appointmentcount;
    private String appointmenttime;
    private String appointmentdate;

    public String getCustomerName() {
        return customerName;
    }

    public String getContactNum() {
        return contactNum;
    }

    public String getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getRent() {
        return rent;
    }

    public String getPropertyFor() {
        return propertyFor;
    }

    public String getHouseSize() {
        return houseSize;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getRoommates() {
        return roommates;
    }

    public String getId() {
        return id;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public String getSharedByName() {
        return sharedByName;
    }

    public String getAppointmentcount() {
        return appointmentcount;
    }

    public String getAppointmenttime() {
        return appointmenttime;
    }

    public String getAppointmentdate() {
        return appointmentdate;
    }

    @Override
    public String toString() {
        return "ClassPojo [customerName = " + customerName + ", contactNum = " + contactNum + ", status = " + status + ", address = " + address + ", deposit = " + deposit + ", rent = " + rent + ", propertyFor = " + propertyFor + ", houseSize = " + houseSize + ", houseType = " + houseType + ", roommates = " + roommates + ", id = " + id + ", lat = " + lat + ", lng = " + lng + ", sharedBy = " + sharedBy + ", sharedByName = " + sharedByName + ", appointmentcount = " + appointmentcount + ", appointmenttime = " + appointmenttime + ", appointmentdate = " + appointmentdate + "]";
    }
}

/*
 * ORMLite entity for the "appointments" table, recording an appointment between a broker and a
 * customer for a property. It implements Serializable so instances can be passed as Serializable
 * extras. Every String column except address starts as an empty string, so a new object persists
 * "" rather than null for unset fields; address starts null. The rest of the class is plain
 * getters and setters over these columns.
 */
package in.pm.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "appointments")
public class Appointments implements Serializable{
    /**
     * The database assigns this key on insert. For an int generated id, ORMLite treats 0 as unset,
     * so new objects keep 0 until created.
     */
    @DatabaseField(generatedId = true)
    private int Id;
    @DatabaseField
    private String broker_id ="",property_id = "",customer_name = "",
            customer_phone="",apt_time="", apt_date = "",rent = "",deposit="";
    @DatabaseField
    private String message = "",bhk = "",property_for = "",customer_id = "";
    /**
     * address has no initializer, so it stays null until set, unlike the other String columns.
     */
    @DatabaseField
    private String appointment_type = "",broker_phone = "",App_Key = "",address;
    /**
     * New appointments start with 1 here unless a setter changes it.
     */
    @DatabaseField
    private int aptStatus_open = 1;
    /**
     * This is a separate String identifier, distinct from the generated integer Id.
     */
    @DatabaseField
    private String appointment_id = "";
    @DatabaseField
    private String customer_email = "";

    /**
     * Returns the locally generated key, not appointment_id.
     */
    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getBroker_id() {
        return broker_id;
    }

    public void setBroker_id(String broker_id) {
        this.broker_id = broker_id;
    }

    public String getProperty_id() {
        return property_id;
    }

    public void setProperty_id(String property_id) {
        this.property_id = property_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_phone() {
        return customer_phone;
    }

    public void setCustomer_phone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public String getApt_time() {
        return apt_time;
    }

    public void setApt_time(String apt_time) {
        this.apt_time = apt_time;
    }

    public String getApt_date() {
        return apt_date;
    }

    public void setApt_date(String apt_date) {
        this.apt_date = apt_date;
    }

    public String getRent() {
        return rent;
    }

    public void setRent(String rent) {
        this.rent = rent;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBhk() {
        return bhk;
    }

    public void setBhk(String bhk) {
        this.bhk = bhk;
    }

    public String getProperty_for() {
        return property_for;
    }

    public void setProperty_for(String property_for) {
        this.property_for = property_for;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getAppointment_type() {
        return appointment_type;
    }

    public void setAppointment_type(String appointment_type) {
        this.appointment_type = appointment_type;
    }

    public String getBroker_phone() {
        return broker_phone;
    }

    public void setBroker_phone(String broker_phone) {
        this.broker_phone = broker_phone;
    }

    public String getApp_Key() {
        return App_Key;
    }

    /**
     * The parameter's case differs from the field, so this plain assignment writes the App_Key
     * field.
     */
    public void setApp_Key(String app_Key) {
        App_Key = app_Key;
    }

    public int getAptStatus_open() {
        return aptStatus_open;
    }

    public void setAptStatus_open(int aptStatus_open) {
        this.aptStatus_open = aptStatus_open;
    }

    public String getAppointment_id() {
        return appointment_id;
    }

    public void setAppointment_id(String appointment_id) {
        this.appointment_id = appointment_id;
    }

    public String getCustomer_email() {
        return customer_email;
    }

    public void setCustomer_email(String customer_email) {
        this.customer_email = customer_email;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

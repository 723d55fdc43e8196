/*
 * One appointment record in a fetch-appointments reply. Every field is a String that stays null
 * until set, with a getter and setter each and a toString listing them all. The fields resemble
 * those of the Appointments entity but are not the same shape: this type has String id and status
 * where Appointments has a generated int Id and an int aptStatus_open, and its type field is spelt
 * apointment_type. Moving data between the two therefore needs per-field copying and conversion.
 */
package in.pm.android.model;

public class FetchAppointmentRSVP
{

    /**
     * status is a String here, while Appointments keeps its open flag as an int, so the two cannot
     * be assigned directly.
     */
    private String property_id,bhk,status,broker_id,customer_phone,customer_email,customer_name;
    /**
     * The single-p spelling apointment_type is carried through its getter and setter and differs
     * from Appointments.appointment_type.
     */
    private String message,id,apointment_type,apt_date,rent,broker_phone,property_for;
    private String customer_id,apt_time;

    public String getProperty_id() {
        return property_id;
    }

    public void setProperty_id(String property_id) {
        this.property_id = property_id;
    }

    public String getBhk() {
        return bhk;
    }

    public void setBhk(String bhk) {
        this.bhk = bhk;
    }

    public String getStatus ()
    {
        return status;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    public String getBroker_id ()
    {
        return broker_id;
    }

    public void setBroker_id (String broker_id)
    {
        this.broker_id = broker_id;
    }

    public String getCustomer_phone ()
    {
        return customer_phone;
    }

    public void setCustomer_phone (String customer_phone)
    {
        this.customer_phone = customer_phone;
    }

    public String getCustomer_email ()
    {
        return customer_email;
    }

    public void setCustomer_email (String customer_email)
    {
        this.customer_email = customer_email;
    }

    public String getCustomer_name ()
    {
        return customer_name;
    }

    public void setCustomer_name (String customer_name)
    {
        this.customer_name = customer_name;
    }

    public String getMessage ()
    {
        return message;
    }

    public void setMessage (String message)
    {
        this.message = message;
    }

    /**
     * id is a String, unlike the integer key that Appointments generates locally.
     */
    public String getId ()
    {
        return id;
    }

    public void setId (String id)
    {
        this.id = id;
    }

    public String getApointment_type ()
    {
        return apointment_type;
    }

    public void setApointment_type (String apointment_type)
    {
        this.apointment_type = apointment_type;
    }

    public String getApt_date ()
    {
        return apt_date;
    }

    public void setApt_date (String apt_date)
    {
        this.apt_date = apt_date;
    }

    public String getRent ()
    {
        return rent;
    }

    public void setRent (String rent)
    {
        this.rent = rent;
    }

    public String getBroker_phone ()
    {
        return broker_phone;
    }

    public void setBroker_phone (String broker_phone)
    {
        this.broker_phone = broker_phone;
    }

    public String getProperty_for ()
    {
        return property_for;
    }

    public void setProperty_for (String property_for)
    {
        this.property_for = property_for;
    }

    public String getCustomer_id ()
    {
        return customer_id;
    }

    public void setCustomer_id (String customer_id)
    {
        this.customer_id = customer_id;
    }

    public String getApt_time ()
    {
        return apt_time;
    }

    public void setApt_time (String apt_time)
    {
        this.apt_time = apt_time;
    }

    @Override
    public String toString()
    {
        // Fields print in declaration order, and unset ones appear as "null".
        return "ClassPojo [property_id = "+property_id+", bhk = "+bhk+", status = "+status+", broker_id = "+broker_id+", customer_phone = "+customer_phone+", customer_email = "+customer_email+", customer_name = "+customer_name+", message = "+message+", id = "+id+", apointment_type = "+apointment_type+", apt_date = "+apt_date+", rent = "+rent+", broker_phone = "+broker_phone+", property_for = "+property_for+", customer_id = "+customer_id+", apt_time = "+apt_time+"]";
    }
}
